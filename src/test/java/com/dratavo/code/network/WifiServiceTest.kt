/*
 * Tests `WifiService`'s internet probe and its tracking of the Wi-Fi state. `probe` points the
 * service at a loopback port through the "dratavo.internetProbe" system property. It runs
 * `checkInternetConnection` and returns the actions of the broadcasts sent afterwards. One test
 * checks that the probe answers for a listening port and for a closed one. The other feeds
 * network-state broadcasts to a bound service and checks `currentSsid` and the broadcast the
 * service sends when Wi-Fi is left.
 */
package com.dratavo.code.network

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiServiceTest {

    @After
    fun clearProbe() {
        // System properties last for the whole JVM, so the probe target is removed after each
        // test.
        System.clearProperty("dratavo.internetProbe")
    }

    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun probe(port: Int): List<String?> {
        System.setProperty("dratavo.internetProbe", "127.0.0.1:$port")
        // Clearing first keeps only this probe's broadcasts in the returned list.
        shadowOf(app).clearBroadcastIntents()
        Robolectric.setupService(WifiService::class.java).checkInternetConnection()
        val start = System.nanoTime()
        looper.idleFor(Duration.ofSeconds(2))
        // Two seconds of looper time must pass in under one real second, so the connection attempt
        // cannot be running on the main thread.
        assertTrue("the probe held the main thread", System.nanoTime() - start < 1_000_000_000L)
        // This waits up to 100 × 50 ms = 5 s for the background probe to broadcast.
        repeat(100) { if (shadowOf(app).broadcastIntents.isEmpty()) Thread.sleep(50) }
        return shadowOf(app).broadcastIntents.map { it.action }
    }

    @Test
    fun internetProbeReportsFoundOrNotFound() {
        // Port 0 takes any free loopback port. A listening socket lets the probe connect, which
        // reports `STATE_INTERNET_DETECTED`.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            assertEquals(listOf(WifiService.STATE_INTERNET_DETECTED), probe(server.localPort))
        }
        // The port is freed as soon as `use` closes the socket, so nothing listens on it and the
        // probe reports not detected.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals(listOf(WifiService.STATE_INTERNET_NOT_DETECTED), probe(closedPort))
    }

    @Test
    fun handsetWifiKeepsItsSsidAndLeavingItIsReported() {
        val service = Robolectric.setupService(WifiService::class.java).also { it.onBind(Intent()) }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("CIDaa53d84e") })
        fun network(state: NetworkInfo.State, detail: NetworkInfo.DetailedState) {
            app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state)))
            looper.idle()
        }
        network(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED)
        // After a disconnect and a connect, `currentSsid` takes the SSID from the `WifiManager`'s
        // connection info.
        network(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED)
        assertEquals("CIDaa53d84e", service.currentSsid)

        // Clearing here leaves only the broadcasts of the second disconnect.
        shadowOf(app).clearBroadcastIntents()
        network(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED)
        assertEquals("", service.currentSsid)
        // The list holds the system broadcast that was sent, followed by the service's own
        // `STATE_WIFI_DISCONNECTED`. `currentSsid` is emptied.
        assertEquals(listOf(WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiService.STATE_WIFI_DISCONNECTED), shadowOf(app).broadcastIntents.map { it.action })
    }
}
