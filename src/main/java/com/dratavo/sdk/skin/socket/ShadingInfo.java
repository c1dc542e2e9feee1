package com.dratavo.sdk.skin.socket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Payload of a shading command: one row of lens-shading bytes. Sent after
 * ClientSocket.sendCommandShading().
 */
public class ShadingInfo {
    public byte[] shading;

    public void sendDataBy(OutputStream out) throws IOException {
        // Writes the array as it is, with no length prefix. shading must not be null.
        out.write(shading);
        out.flush();
    }
}
