package com.dratavo.sdk.lib.factory;

/**
 * Built-in camera parameters of the SDK, used when no calibration file of the handset is present.
 * A parameter index (0 PORES, 1 SPOTS, 2 WRINKLES, 3 to 5 and 22 UV, 6 to 9 the DS variants,
 * 10 KERATIN, 11 SEBUM, 12 SKINTONE, 13 CLARITY_OUT, 14 CLARITY_IN, 16 UV_FUTURE_MELANIN,
 * 17 to 20 single colours, 25 LION_WRINKLES) selects an LED channel (0 PPL, 1 XPL, 2 VSL, 3 UVL),
 * and the channel selects the image-control table.
 */
public class DratavoSDKAPI {

    /**
     * Length of the shading row; new byte[] is zero-filled, which gives the flat row.
     */
    private static final int SHADING_BYTES = 62;

    /**
     * Image-control rows per LED channel, each {param1, param2, nRGB} with -1 for "not set":
     * 0 brightness, 1 contrast, 2 saturation, 3 hue, 4 gamma, 5 sharpness, 6 denoise,
     * 7 EC/GC auto, 8 exposure, 9 gain, 10 to 12 white balance R, G, B (high, low), 13 EV level.
     */
    private static final int[][][] IMAGE_CONTROL = {
            {{0x00, -1, -1}, {0x06, -1, -1}, {0x14, -1, -1}, {-1, -1, -1}, {0x03, -1, -1}, {0x00, 0, -1},
                    {0x00, 0, -1}, {0x00, 0, -1}, {0x0B, -1, -1}, {0, 4, -1},
                    {0x07, 0x60, -1}, {0x04, 0x96, -1}, {0x07, 0xA2, -1}, {0x00, -1, -1}},
            {{0x06, -1, -1}, {0x02, -1, -1}, {0x11, -1, -1}, {0x00, -1, -1}, {0x06, -1, -1}, {0x00, 4, -1},
                    {0x00, 0, -1}, {0x00, 0, -1}, {0x09, -1, -1}, {0, 3, -1},
                    {0x00, 0xE0, -1}, {0x02, 0x62, -1}, {0x04, 0x7A, -1}, {0x00, -1, -1}},
            {{0x00, -1, -1}, {0x07, -1, -1}, {0x15, -1, -1}, {-1, -1, -1}, {0x05, -1, -1}, {0x00, 2, -1},
                    {0x00, 0, -1}, {0x00, 0, -1}, {0x0E, -1, -1}, {0, 3, -1},
                    {0x02, 0xE0, -1}, {0x02, 0x62, -1}, {0x04, 0x7A, -1}, {0x00, -1, -1}},
            {{0x00, -1, -1}, {0x0D, -1, -1}, {0x11, -1, -1}, {0x00, -1, -1}, {0x07, -1, -1}, {0x00, 0, -1},
                    {0x00, 0, -1}, {0x00, 0, -1}, {0x0E, -1, -1}, {0, 3, -1},
                    {0x0F, 0xFF, -1}, {0x0C, 0x17, -1}, {0x0F, 0xFF, -1}, {0x00, -1, -1}}
    };

    /**
     * Any index not listed, such as 0, 6, 12, 13 or 17, falls to channel 0. E.g. 22 gives 3 and 25
     * gives 2. The result indexes IMAGE_CONTROL, so it must stay within 0 to 3.
     */
    public int getLedForCamera(int param) {
        switch (param) {
            case 1: case 7: case 14: case 18:
                return 1;
            case 2: case 8: case 19: case 25:
                return 2;
            case 3: case 4: case 5: case 9: case 10: case 11: case 16: case 20: case 22:
                return 3;
            default:
                return 0;
        }
    }

    /** Image-control set of the RV firmware: fixed exposure and gain. */
    public int[][] getRVImageControlSet(int param) {
        int[][] set = IMAGE_CONTROL[getLedForCamera(param)];
        int[][] copy = new int[set.length][];
        // Each row is cloned, not only the outer array, so callers can change the set without
        // altering the shared table.
        for (int i = 0; i < set.length; i++) {
            copy[i] = set[i].clone();
        }
        return copy;
    }

    /** Older image-control set: the same values with automatic exposure and gain (EV level sent). */
    public int[][] getImageControlSet(int param) {
        int[][] set = getRVImageControlSet(param);
        // Row 7 is EC/GC auto. E.g. channel 0's {0x00, 0, -1} becomes {1, 0, -1}; all other rows
        // stay as in the RV set.
        set[7][0] = 1;
        return set;
    }

    /** A flat shading row: no lens-shading correction. */
    public byte[] getShadingValue() {
        return new byte[SHADING_BYTES];
    }
}
