// Stand-in for the CNDP handset SDK's command socket (com.dratavo.ti.sdk.android.ClientSocket), which
// is not available here. The real one is a TCP link to the handset; here the stream is whatever
// JStreamPlayer (or a test) puts in socketOutputStream. Each send* writes the one-byte command code
// that precedes its payload (LedControlInfo, SensorControlInfo, ShadingInfo).
package com.dratavo.ti.sdk.android;

import java.io.IOException;
import java.io.OutputStream;

public final class ClientSocket {

    public static final int COMMAND_SENSOR_REG = 0x01;
    public static final int COMMAND_LED = 0x02;
    public static final int COMMAND_SHADING = 0x03;

    public static volatile boolean isConnected;
    public static volatile OutputStream socketOutputStream;

    private ClientSocket() {}

    public static void sendSensorRegControl() {
        send(COMMAND_SENSOR_REG);
    }

    public static void sendCommandLedControl() {
        send(COMMAND_LED);
    }

    public static void sendCommandShading() {
        send(COMMAND_SHADING);
    }

    private static void send(int command) {
        OutputStream out = socketOutputStream;
        try {
            if (out == null) throw new IOException("no handset link");
            out.write(command);
        } catch (IOException e) {
            isConnected = false;
        }
    }
}
