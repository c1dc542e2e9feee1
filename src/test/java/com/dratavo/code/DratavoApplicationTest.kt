/*
 * Robolectric test of the application's start-up. It checks that onCreate restores a selected
 * device from preferences and the database into SharedData, and that a selection whose row has
 * been deleted is cleared back to free mode. After each test the database singleton is closed and
 * dropped, so the next test opens a fresh one.
 */
package com.dratavo.code

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.DeviceType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DratavoApplicationTest {

    @After
    fun closeDatabase() {
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
    }

    @Test
    fun processStartRestoresTheSelectedDeviceOrClearsAMissingOne() {
        val app = RuntimeEnvironment.getApplication() as DratavoApplication
        val dao = AppDatabase.getInstance()!!.deviceDao()
        // A CND device is expected to put the app into CNDP mode on start-up.
        val id = dao.insert(DeviceTable(type = DeviceType.CND.id, ssid = "CND_A1", opticNumber = "N1234"))
        SharedPref.selectDevice(id)
        SharedPref.showInternetConnectionOptions = true

        app.onCreate()
        assertEquals("CND_A1", SharedData.device.ssid)
        assertEquals(AppMode.CNDP, SharedData.appMode)
        assertTrue(SharedData.showInternetConnectionOptions)

        // Only the row is deleted while the selection id stays in preferences, so the second
        // onCreate must notice the dangling id.
        dao.delete(id)
        app.onCreate()
        assertFalse(SharedPref.hasDeviceSelection())
        assertEquals(0L, SharedData.device.id)
        assertEquals(AppMode.FREE, SharedData.appMode)
    }
}
