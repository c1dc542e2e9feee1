package com.dratavo.code.network

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiServiceTest {

    @After
    fun clearProbe() {
        System.clearProperty("dratavo.internetProbe")
    }

    private fun probe(port: Int): List<String?> {
        System.setProperty("dratavo.internetProbe", "127.0.0.1:$port")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.clearBroadcastIntents()
        Robolectric.setupService(WifiService::class.java).checkInternetConnection()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return app.broadcastIntents.map { it.action }
    }

    @Test
    fun internetProbeReportsFoundOrNotFound() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            assertEquals(listOf(WifiService.STATE_INTERNET_DETECTED), probe(server.localPort))
        }
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals(listOf(WifiService.STATE_INTERNET_NOT_DETECTED), probe(closedPort))
    }
}
