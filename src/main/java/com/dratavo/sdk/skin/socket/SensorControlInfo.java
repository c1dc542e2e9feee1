package com.dratavo.sdk.skin.socket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Payload of a sensor register command: the register (control_type), its two values and, for the
 * white-balance register, which of the six RGB high/low bytes (nRGB) is written. Sent after
 * ClientSocket.sendSensorRegControl(), one byte per field in declaration order.
 */
public class SensorControlInfo {
    public int control_type;
    public int param1;
    public int param2;
    public int nRGB;

    public void sendDataBy(OutputStream out) throws IOException {
        // Sends four bytes in field order, each field cut to its low 8 bits (300 sends 44).
        out.write(new byte[] {(byte) control_type, (byte) param1, (byte) param2, (byte) nRGB});
        out.flush();
    }
}
