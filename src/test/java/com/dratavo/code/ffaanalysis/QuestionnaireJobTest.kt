/*
 * Checks that the questionnaire stores its score at once but opens the result summary only once
 * the cloud upload has reported, whether it succeeded or was refused. `answerThenUpload` makes a
 * batch and clears the callback's status. It writes a front-face photo where `FileNameGenerator`
 * points, answers with the second button, and only then starts the upload with [token]. The test
 * runs it twice on one device: first with a token, then with an empty one.
 */
package com.dratavo.code.ffaanalysis

import com.dratavo.code.R
import com.dratavo.code.models.QuestionData
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.MainRepository
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cloud.CloudAnalysisManager
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.code.device.manager.DeviceViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J24: the questionnaire scores the batch and opens the result summary once the cloud has answered. */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireJobTest : AnalysisRun() {

    /** A new batch as the face camera makes it, the questions answered before the cloud answers, then [token]'s upload. */
    private fun answerThenUpload(token: String): Long {
        // `createAnalysisBatch` sets the batch that `SharedData.analysisBatch.id` reads further
        // down.
        AnalysisViewModel(MainRepository(ApiHelper(RetrofitBuilder.apiService))).createAnalysisBatch()
        // The callback is a shared object. Resetting it keeps the second run from seeing the first
        // run's outcome.
        CloudAnalysisCallback.resetStatus()
        File(FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT)).apply { parentFile!!.mkdirs() }.writeBytes(photo())
        val questionnaire = open(QuestionnaireActivity::class.java)
        repeat(5) { questionnaire.click(R.id.btnAnswer2) }
        repeat(3) { questionnaire.click(R.id.btnAnswer3) } // after the last question: no effect
        assertTrue(dialog() != null) // loading, waiting for the cloud
        // Nothing may start before the upload answers, even though the questions are done.
        assertNull(shadowOf(app).peekNextStartedActivity())
        // The score is stored before the cloud answers: five times `answerScore(1)`, one for each
        // question.
        assertEquals(QuestionData.values().sumOf { it.answerScore(1) }, db.analysisBatchDao().getByBatchId(SharedData.analysisBatch.id!!).analysisBatch.questionnaireScore)

        // The upload runs directly with the callback attached. Either outcome must open the result
        // and finish the questionnaire.
        CloudAnalysisManager().apply { setCallback(CloudAnalysisCallback) }.requestFfaAnalysis(token)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val result = shadowOf(app).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertTrue(questionnaire.isFinishing)
        return result.getLongExtra("EXTRA_BATCH_ID", -1)
    }

    @Test
    fun j24ResultsWaitForTheCloudAndOpenOnItsSuccessOrFailure() {
        // One FFA device is selected and set up, and both runs share it.
        db.deviceDao().insert(DeviceTable(type = DeviceType.FFA.id, ssid = "FFA")).also { SharedPref.selectDevice(it) }
        DeviceViewModel().initDevice()

        val batchId = answerThenUpload("token")
        assertEquals(4, entries(batchId).size)
        // A refused upload still gets its own new batch id, but stores no entries, where the first
        // run stored four.
        val refused = answerThenUpload("")
        assertTrue(refused != batchId && entries(refused).isEmpty())
    }
}
