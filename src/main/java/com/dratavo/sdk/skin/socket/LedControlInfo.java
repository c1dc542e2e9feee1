package com.dratavo.sdk.skin.socket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Payload of an LED command: which of the four LED channels (PPL, XPL, VSL, UVL) is addressed,
 * the RGB colours switched on (0 or 1) and the level (0 to 31). Sent after
 * ClientSocket.sendCommandLedControl(), one byte per field in declaration order.
 */
public class LedControlInfo {
    public int LED_PPL;
    public int LED_XPL;
    public int LED_VSL;
    public int LED_UVL;
    public int RED;
    public int GREEN;
    public int BLUE;
    public int LEVEL;

    public void sendDataBy(OutputStream out) throws IOException {
        // Each int is cut to its low byte, so values above 255 wrap (256 sends 0). The eight bytes
        // go out as a single write.
        out.write(new byte[] {(byte) LED_PPL, (byte) LED_XPL, (byte) LED_VSL, (byte) LED_UVL,
                (byte) RED, (byte) GREEN, (byte) BLUE, (byte) LEVEL});
        out.flush();
    }
}
