/*
 * Checks DeviceConfiguration.setupHandset against the JHandsetConfiguration singleton. It
 * registers two optic numbers and one malformed number in turn and checks the recorded callback
 * sequence. It also checks which number ends up active and that the first one's system file
 * survives.
 */
package com.dratavo.code.device

import android.os.Looper
import com.dratavo.code.device.setup.DeviceConfiguration
import com.dratavo.code.utils.SharedData
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceConfigurationTest {

    /**
     * Collects callback results in arrival order, so the assertion checks order as well as
     * outcomes.
     */
    private val results = mutableListOf<String>()
    private val callback = object : DeviceConfiguration.DeviceConfigurationCallback {
        override fun onSetupHandsetSuccess() { results += "success" }
        override fun onSetupHandsetError(errorCode: Int) { results += "error $errorCode" }
        override fun onSetupHandsetApModeSuccess() {}
        override fun onSetupHandsetApModeError(errorCode: Int) {}
    }

    private fun setup(opticNumber: String) {
        DeviceConfiguration.setupHandset(callback, opticNumber)
        // Idles after each setup so callbacks posted to the main looper arrive before the next
        // call.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun setupHandsetRegistersTheOpticNumberOrReportsTheHandsetsError() {
        setup("OLD1")
        // The device's optic number is set to the first one before the switch to a second number.
        SharedData.device.opticNumber = "OLD1"
        setup("NEW1")
        setup("NEW1") // registered again: only NEW1's own system file is replaced
        // The same number with a space must be refused with ERROR_REFUSED.
        setup("NEW 1")
        val handset = JHandsetConfiguration.getInstance()
        assertEquals(listOf("success", "success", "success", "error ${JHandsetConfiguration.ERROR_REFUSED}"), results)
        assertEquals("NEW1", handset.system)
        // After switching and re-registering, the first number's system file must still exist.
        assertTrue(handset.isExistSystemFile("OLD1"))
    }
}
