package com.dratavo.sdk.skin;

/**
 * Camera definitions of the skin SDK.
 */
public class CWCameraDefines {

    /**
     * Capture modes of the handset camera. CameraAPI picks LED colours by ordinal (OFF 1, PORE 3,
     * SPOTS 4, WRINKLES 5, UV 6, KERATIN 7, SEBUM 9, SHINE 21), so keep the order.
     */
    public enum CAMERAMODE {
        NONE,
        OFF,
        SKIN_NORMAL,
        SKIN_PORE,
        SKIN_SPOTS,
        SKIN_WRINKLES,
        SKIN_UV,
        SKIN_KERATIN,
        SKIN_SKINTONE,
        SKIN_SEBUM,
        SKIN_QC,
        SKIN_SENSITIVITY,
        SKIN_CLARITY_IN,
        SKIN_CLARITY_OUT,
        SKIN_PORES_DS,
        SKIN_SPOTS_DS,
        SKIN_WRINKLES_DS,
        SKIN_UV_DS,
        SKIN_UV_FUTURE_MELANIN,
        SKIN_FITZPATRICK,
        SKIN_LION_WRINKLES,
        /**
         * Add new modes after SHINE. An entry placed anywhere earlier moves the ordinals listed
         * above, NONE included at 0.
         */
        SKIN_SHINE
    }
}
