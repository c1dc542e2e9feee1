/*
 * Drives the CNDP handset job through the UI. Before each test, the handset is set up by its optic
 * number. One test runs the job after an FFA capture in device mode; the other runs it in AP mode
 * without FFA. captureSteps presses the handset's capture button twice, with Next in between, and
 * waits for each step's completion label. Rows are read back from the batch the questionnaire
 * returns. The AP test then clears the handset's system file and checks that a new camera screen
 * shows the no-device dialog and finishes once it is confirmed.
 */
package com.dratavo.code.cndpanalysis

import android.view.View
import android.widget.Button
import com.dratavo.code.R
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.setup.DeviceConfiguration
import com.dratavo.code.ffaanalysis.AnalysisRun
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedPref
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import com.dratavo.ti.sdk.android.JStreamPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.dratavo.code.ffaanalysis.CameraActivity as FfaCameraActivity

/** J23: the CNDP handset analysis, after FFA or on its own, to the result summary's batch. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class CndpJobTest : AnalysisRun() {

    /**
     * Its ssid is the Wi-Fi joined in device mode, and its optic number is used both for setup and
     * for the system file cleared later.
     */
    private val handset = DeviceTable(type = DeviceType.CND.id, ssid = "CIDaa53d84e", serialNumber = "CND05RC-J1-00008P", opticNumber = "FBB00047")

    @Before
    fun registerHandset() {
        JHandsetConfiguration.getInstance().setContext(app)
        // The callback ignores every outcome; the tests only need the setup to have run by the
        // time looper.idle() returns.
        DeviceConfiguration.setupHandset(object : DeviceConfiguration.DeviceConfigurationCallback {
            override fun onSetupHandsetSuccess() {}
            override fun onSetupHandsetError(errorCode: Int) {}
            override fun onSetupHandsetApModeSuccess() {}
            override fun onSetupHandsetApModeError(errorCode: Int) {}
        }, handset.opticNumber)
        looper.idle()
    }

    /** The U-zone step (moisture, then three snapshots on the countdown) and the wrinkle step, each reviewed. */
    private fun captureSteps(camera: CameraActivity) {
        JStreamPlayer.pressCaptureButton()
        // Waits for the step-complete label instead of a fixed time.
        idleUntil { camera.findViewById<View>(R.id.txtStepComplete).visibility == View.VISIBLE }
        camera.click(R.id.btnNext)
        JStreamPlayer.pressCaptureButton()
        idleUntil { camera.findViewById<View>(R.id.txtStepComplete).visibility == View.VISIBLE }
    }

    @Test
    fun j23DeviceModeAfterFfaAnalysesEachSnapshotOnceOffTheHandsetWifiInTheFfaBatch() {
        joinWifi(handset.ssid)
        SharedPref.showFfaGuideline = false
        startAnalysis(handset)
        captureFace(next(FfaCameraActivity::class.java))
        val camera = next(CameraActivity::class.java)
        captureSteps(camera)

        joinWifi("HomeRouter") // the handset's Wi-Fi left
        camera.click(R.id.btnNext)
        val batchId = answerQuestionnaire()
        val ffa = DiagnosisType.ffaDiagnosisList.map { it.id }
        val cndp = listOf(DiagnosisType.CNDP_HYDRATION_U, DiagnosisType.CNDP_PORE_U, DiagnosisType.CNDP_SPOT_U, DiagnosisType.CNDP_IMPURITY_U,
            DiagnosisType.CNDP_WRINKLE_LEFT_VSL, DiagnosisType.CNDP_SENSITIVITY_REDNESS_U).map { it.id }
        // This check does not wait and covers only the non-FFA rows; the four FFA rows may still
        // be arriving and are awaited on the next line.
        assertEquals(cndp.sorted(), entries(batchId).map { it.type }.filter { it !in ffa }.sorted()) // all in when the summary opens
        idleUntil { entries(batchId).count { it.type in ffa } == 4 }
        val rows = entries(batchId)
        // Every row except hydration must carry a cloud image path.
        assertTrue(rows.filter { it.type != DiagnosisType.CNDP_HYDRATION_U.id }.all { it.analyzedImagePath.startsWith("v2-analysis.vendor.example/") })
        assertTrue(rows.single { it.type == DiagnosisType.CNDP_HYDRATION_U.id }.score in 25..74)
    }

    @Test
    fun apModeSendsEachSnapshotAsItIsTakenAndAnUnlicensedHandsetClosesTheScreen() {
        joinWifi("HomeRouter")
        // AP mode is switched on the same device row; the assertion checks that the start goes
        // straight to the CNDP camera, with no FFA screen.
        handset.apMode = true
        assertEquals(CameraActivity::class.java.name, startAnalysis(handset, camera = false).component!!.className)
        val camera = next(CameraActivity::class.java)
        captureSteps(camera)
        // In AP mode each snapshot is sent as soon as it is taken, so all responses can be awaited
        // before Next is pressed.
        idleUntil { CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError() } // before Next
        camera.click(R.id.btnNext)
        val rows = entries(answerQuestionnaire())
        // Six CNDP rows and none from FFA, since no face was captured.
        assertEquals(6, rows.size)
        assertTrue(rows.none { it.type in DiagnosisType.ffaDiagnosisList.map { it.id } })

        // With the handset's system file removed, the next camera screen finds no activated
        // device.
        JHandsetConfiguration.getInstance().clearSystemFile(handset.opticNumber)
        val unlicensed = open(CameraActivity::class.java)
        assertEquals(app.getString(R.string.no_device_activated), dialog()!!.message())
        dialog()!!.findViewById<Button>(R.id.btnFirst).performClick()
        assertTrue(unlicensed.isFinishing)
    }
}
