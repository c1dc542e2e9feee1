package com.dratavo.code

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.admin.AdminLoginActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.DeviceType
import com.dratavo.code.utils.SharedPref
import launcher.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The launcher screen, opened as the system opens it: the manifest's launcher intent. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication() as DratavoApplication

    @Before
    fun install() {
        Host.install()
    }

    @After
    fun closeDatabase() {
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
    }

    private fun launch(): ActivityController<out Activity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activity, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun Activity.button(id: Int) = findViewById<Button>(id)

    private fun nextStarted() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun withNoAdminLoggedInTheLoginScreenOpensInFrontOfTheFreeVersion() {
        val main = launch().get()
        assertTrue(main is MainActivity)
        assertEquals("Free version", main.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("Ver.1.4.8.0", main.findViewById<TextView>(R.id.txtVersion).text.toString())
        assertFalse(main.button(R.id.btnStart).isEnabled)
        assertEquals(AdminLoginActivity::class.java.name, nextStarted())
        assertTrue(main.isFinishing)
    }

    @Test
    fun withAnAdminStartAndHistoryFollowTheAdminAndTheTitleTheSelectedDevice() {
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        val id = AppDatabase.getInstance()!!.deviceDao().insert(DeviceTable(type = DeviceType.CMA.id, ssid = "CMA_1"))
        SharedPref.selectDevice(id)
        app.onCreate()

        val controller = launch()
        val main = controller.get()
        assertEquals("Professional analysis\nDermopico", main.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertTrue(main.button(R.id.btnStart).isEnabled)
        assertTrue(main.button(R.id.btnHistory).isEnabled)
        assertEquals(View.GONE, main.button(R.id.btnHistory).visibility)
        assertNull(nextStarted())

        SharedPref.logoutAdmin()
        controller.pause().resume()
        assertFalse(main.button(R.id.btnStart).isEnabled)
        assertFalse(main.button(R.id.btnHistory).isEnabled)
        assertEquals(AdminLoginActivity::class.java.name, nextStarted())
    }
}
