/*
 * The part of the phone's system that the app relies on and Robolectric leaves out, for the start
 * command and the tests: the app is installed with the permissions its manifest asks for granted
 * (as `adb install -g` does), and each service of the manifest is created so that a bindService()
 * reaches it (Robolectric alone answers a bind with no service); the content providers of the app's
 * process are created as the system does when it starts the process (Robolectric creates one only
 * when a URI first asks for it; Picasso takes its context from its own). The internet probe of
 * network/WifiService is pointed at this machine: the login stand-in's address (stubs/hosts).
 * Each install is a fresh one: Kotpref's preferences, SharedData, WifiStatus's WifiManager and
 * FileProvider's roots (the folders of the install it first served) outlive a test in this JVM, so
 * they are emptied and the tablet is on no Wi-Fi.
 */
package launcher

import android.app.Service
import android.content.ContentProvider
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import androidx.core.content.FileProvider
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import standin.StandIns

object Host {
    private const val PROBE = "dratavo.internetProbe"

    fun install() {
        // This is set once per JVM. A -Ddratavo.internetProbe given on the command line wins.
        if (System.getProperty(PROBE) == null) {
            System.setProperty(PROBE, StandIns.address("v2-app.loginhost.example").hostAddress + ":443")
        }
        val app = RuntimeEnvironment.getApplication()
        SharedPref.clear()
        SharedData.clearDeviceSelection()
        SharedData.logoutCustomer()
        SharedData.debugMode = false
        // WifiStatus holds its WifiManager in a private static field. A blank ShadowWifiInfo
        // leaves it connected to no network.
        val status = WifiStatus::class.java.getDeclaredField("wifiManager").apply { isAccessible = true }.get(null) as WifiManager
        shadowOf(status).setConnectionInfo(ShadowWifiInfo.newInstance())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS or PackageManager.GET_SERVICES or PackageManager.GET_PROVIDERS)
        // An app that requests no permissions gets nothing granted.
        shadowOf(app).grantPermissions(*info.requestedPermissions.orEmpty())
        // Only the app's own process is covered. A higher initOrder is created first, as Android
        // orders providers within one process.
        for (provider in info.providers.orEmpty().filter { it.processName == app.packageName }.sortedByDescending { it.initOrder }) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java)).create(provider)
        }
        for (service in info.services.orEmpty()) {
            val intent = Intent().setClassName(app, service.name)
            // The service is only created here, never started or destroyed. Its onBind runs once,
            // and every bind with this intent gets that same binder.
            val created = Robolectric.buildService(Class.forName(service.name).asSubclass(Service::class.java), intent).create().get()
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, service.name), created.onBind(intent))
        }
    }
}
