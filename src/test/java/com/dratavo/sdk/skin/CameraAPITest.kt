/*
 * Checks what CameraAPI writes to the handset when the camera mode changes, by pointing
 * ClientSocket's static output stream at an in-memory buffer and marking the socket connected. The
 * writes happen off the test thread, so the tests poll the buffer: the first waits up to five
 * seconds for nine bytes, and commands waits until the buffer has stopped growing for half a
 * second. Two quick mode changes must produce exactly the bytes of the two changes made
 * separately, in the same order.
 */
package com.dratavo.sdk.skin

import com.dratavo.ti.sdk.android.ClientSocket
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class CameraAPITest {

    @Test
    fun changeCameraModeSendsTheModesLedCommand() {
        val socket = ByteArrayOutputStream()
        ClientSocket.socketOutputStream = socket
        ClientSocket.isConnected = true
        CameraAPI(RuntimeEnvironment.getApplication()).changeCameraMode(CWCameraDefines.CAMERAMODE.SKIN_WRINKLES)
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 10 ms until the nine-byte LED command has arrived or five seconds have
        // passed; a short buffer is padded with zeros by copyOf and then fails the comparison.
        while (socket.size() < 9 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Resets the shared static flag so it does not carry into the next test.
        ClientSocket.isConnected = false
        // LED command for wrinkles: the VSL channel, green only, full level.
        val led = byteArrayOf(ClientSocket.COMMAND_LED.toByte(), 0, 0, 1, 0, 0, 1, 0, 31)
        assertArrayEquals(led, socket.toByteArray().copyOf(9))
    }

    @Test
    fun twoQuickModeChangesSendTheirCommandsOneAfterTheOther() {
        val wrinkles = commands(CWCameraDefines.CAMERAMODE.SKIN_WRINKLES)
        val sebum = commands(CWCameraDefines.CAMERAMODE.SKIN_SEBUM)
        assertArrayEquals(wrinkles + sebum, commands(CWCameraDefines.CAMERAMODE.SKIN_WRINKLES, CWCameraDefines.CAMERAMODE.SKIN_SEBUM))
    }

    /** What the handset receives for the mode changes, once it has been quiet for half a second. */
    private fun commands(vararg modes: CWCameraDefines.CAMERAMODE): ByteArray {
        val socket = ByteArrayOutputStream()
        ClientSocket.socketOutputStream = socket
        ClientSocket.isConnected = true
        val api = CameraAPI(RuntimeEnvironment.getApplication())
        modes.forEach { api.changeCameraMode(it) }
        var size = -1
        // Starting at -1 makes the loop run at least once; it ends when the size is unchanged
        // across a 500 ms sleep.
        while (socket.size() != size) {
            size = socket.size()
            Thread.sleep(500)
        }
        ClientSocket.isConnected = false
        return socket.toByteArray()
    }
}
