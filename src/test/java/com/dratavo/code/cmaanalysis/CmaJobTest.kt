/*
 * Drives the whole CMA job through the UI on a landscape tablet configuration. After the FFA
 * capture, the CMA screen connects to the BLE peripheral installed at the start and records T and
 * U hydration. It then launches four zone camera screens, each taking two pictures, before the
 * questionnaire returns the batch id. AnalysisRun supplies the screen stepping and looper helpers;
 * zone() drives one camera screen through tap(). The final checks read the batch back: its types
 * and count, the hydration scores against CmaMoistureConverter, the zone images, and the batch
 * cloud id against the FFA one.
 */
package com.dratavo.code.cmaanalysis

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.ListView
import com.dratavo.code.R
import com.dratavo.code.ble.BleConnectionActivity
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.ffaanalysis.AnalysisRun
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.otaliastudios.cameraview.CameraView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.CmaBlePeripheral
import java.io.File
import java.time.Duration
import com.dratavo.code.ffaanalysis.CameraActivity as FfaCameraActivity

/** J22: FFA, then the CMA hydration over BLE and the four zones, to the result summary's batch. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class CmaJobTest : AnalysisRun() {

    /**
     * A down and an up at one point, 50 ms apart, form a single tap; the 400 ms idle lets the
     * view's handlers run before the caller delivers the picture.
     */
    private fun CameraView.tap() {
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 50f, 50f, 0))
        looper.idleFor(Duration.ofMillis(400))
    }

    /** One zone screen: LED set over BLE, first image on a tap, second after the countdown, Next. */
    private fun zone(camera: CameraActivity, seed: Int) {
        val view = camera.findViewById<CameraView>(R.id.camera)
        idleUntil { view.isEnabled }
        view.tap()
        // Seeds go from 0 to 7 across the four zones, two for each zone, so no two pictures share
        // a seed.
        view.pictureTaken(photo(seed = seed))
        // Three seconds cover the countdown before the second picture.
        looper.idleFor(Duration.ofSeconds(3))
        view.pictureTaken(photo(seed = seed + 1))
        idleUntil { camera.findViewById<Button>(R.id.btnNext).isEnabled }
        camera.click(R.id.btnNext)
    }

    @Test
    fun j22HydrationOverBleAndFourZonesWithTheirLedModesEndInTheFfaBatch() {
        CmaBlePeripheral.install()
        joinWifi("HomeRouter")
        SharedPref.showFfaGuideline = false
        val start = startAnalysis(DeviceTable(type = DeviceType.CMA.id, ssid = "CMA_1"))
        assertEquals(FfaCameraActivity::class.java.name, start.component!!.className)
        captureFace(next(FfaCameraActivity::class.java))

        val cma = next(CmaActivity::class.java)
        dialog()!!.findViewById<Button>(R.id.btnFirst).performClick() // the device is on
        // Idles past the scan timeout so the scan ends and the device list is filled before its
        // first item is clicked.
        looper.idleFor(Duration.ofMillis(BleConnectionActivity.BLE_SCAN_TIMEOUT + 1000))
        dialog()!!.findViewById<ListView>(R.id.deviceListView).performItemClick(null, 0, 0L)
        idleUntil { cma.isBleConnected() }
        // The file is named after the peripheral's address with the colons removed, and is written
        // before any hydration reading is taken.
        File(Constants.APP_PATH + "/system/PC" + CmaBlePeripheral.ADDRESS.replace(":", "") + "_H.txt")
            .apply { parentFile!!.mkdirs() }.writeText("20000\n15000\n3000\n1500\n1000\n500\n0\n")
        cma.click(R.id.btnGuideline)
        assertTrue(dialog() is GuidePagerDialog)
        dialog()!!.dismiss()

        cma.click(R.id.btnOk) // the hydration screen
        // the face's results may join the batch at any time: the readings are awaited by their types
        cma.click(R.id.btnOk) // T zone measured
        idleUntil { entries(SharedData.analysisBatch.id!!).any { it.type == DiagnosisType.CMA_HYDRATION_T.id } }
        cma.click(R.id.btnOk) // U zone measured
        idleUntil { entries(SharedData.analysisBatch.id!!).any { it.type == DiagnosisType.CMA_HYDRATION_U.id } }
        cma.click(R.id.btnOk) // on to the zones
        for (step in 0 until 4) {
            cma.click(R.id.btnGuideline)
            assertTrue(dialog() is GuideDialog)
            dialog()!!.dismiss()
            cma.click(R.id.btnOk)
            // The CMA screen starts the zone camera for a result; the test opens that camera
            // itself from the captured intent.
            val request = shadowOf(cma).nextStartedActivityForResult
            val camera = open(CameraActivity::class.java, request.intent)
            zone(camera, seed = step * 2)
            // Only the first three results are handed back to the CMA screen; after the fourth
            // zone the run goes on to the questionnaire.
            if (step < 3) shadowOf(cma).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        }

        val batchId = answerQuestionnaire()
        val rows = entries(batchId)
        // Every CMA type except the two sebum ones.
        assertEquals((DiagnosisType.cmaDiagnosisList - DiagnosisType.CMA_SEBUM_T - DiagnosisType.CMA_SEBUM_U).map { it.id }.toSet(), rows.map { it.type }.toSet())
        // An exact count on top of the set check, so a duplicated type also fails.
        assertEquals(14, rows.size)
        for (row in rows.filter { it.type == DiagnosisType.CMA_HYDRATION_T.id || it.type == DiagnosisType.CMA_HYDRATION_U.id }) {
            // The stored adjusted hydration must equal what the converter derives from the raw
            // score.
            assertEquals(CmaMoistureConverter.getPreparedMoistureValue(app, row.score), row.adjustedScore)
        }
        // Only rows filled from a cloud answer have a positive cloudId; eight are expected for the
        // four zones.
        val zones = rows.filter { it.cloudId > 0 }
        assertEquals(8, zones.size)
        assertTrue(zones.all { File(it.originalImagePath).isFile && it.analyzedImagePath.startsWith("v2-analysis.vendor.example/") })
        // one CMA batch id, asked for after the FFA one, for all four zones
        assertEquals(SharedData.ffaBatchId + 1, db.analysisBatchDao().getByBatchId(batchId).analysisBatch.cloudId)
    }
}
