package com.dratavo.code.ffaanalysis

import android.view.View
import com.dratavo.code.R
import com.dratavo.code.models.QuestionData
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedPref
import com.otaliastudios.cameraview.CameraView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration

/** J21: the full facial analysis from the launcher's Start to the result summary's batch. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class FfaJobTest : AnalysisRun() {

    /** From Start through the guideline to the face camera with its picture taken. */
    private fun capture(): CameraActivity {
        joinWifi("HomeRouter")
        assertEquals(FfaActivity::class.java.name, startAnalysis(DeviceTable(type = DeviceType.FFA.id, ssid = "FFA")).component!!.className)
        val guideline = next(FfaActivity::class.java)
        guideline.click(R.id.chkHideInFuture)
        guideline.safeClick(R.id.btnStartAnalysis)
        assertFalse(SharedPref.showFfaGuideline)
        return next(CameraActivity::class.java)
    }

    @Test
    fun j21FaceInTheOverlayCountsDownTakesThePictureAndTheUploadStoresFourResultsInTheBatch() {
        val camera = capture()
        val view = camera.findViewById<CameraView>(R.id.camera)
        view.previewFrame()
        idleUntil { dialog() != null }
        assertFalse(camera.findViewById<View>(R.id.btnCapture).isEnabled)
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(dialog() == null)
        view.pictureTaken(photo())
        idleUntil { camera.findViewById<View>(R.id.layoutApproveButtons).visibility == View.VISIBLE }
        camera.safeClick(R.id.btnOk)

        val batchId = answerQuestionnaire(index = 2)
        val batch = db.analysisBatchDao().getByBatchId(batchId)
        assertEquals(DiagnosisType.ffaDiagnosisList.map { it.id }.toSet(), batch.analysisEntryList.map { it.type }.toSet())
        assertTrue(batch.analysisEntryList.all { it.score in 0..100 && it.analyzedImagePath.startsWith("v2-analysis.vendor.example/") })
        assertTrue(batch.analysisEntryList.map { it.score }.distinct().size > 1)
        assertTrue(batch.analysisBatch.cloudId > 0)
        assertEquals(QuestionData.values().sumOf { it.answerScore(2) }, batch.analysisBatch.questionnaireScore)
    }
}
