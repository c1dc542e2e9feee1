/*
 * Drives the facial analysis in Robolectric on a landscape tablet configuration, using the
 * AnalysisRun helpers. `capture` runs first in every test: it sets the Wi-Fi, the device, the
 * login and the customer, then leads from Start through the `FfaActivity` guideline to a
 * `CameraActivity` controller. `analyse` goes on from there. It hands the view a preview frame,
 * which brings up a countdown dialog. It then dispatches the picture by hand, presses OK and
 * answers the questionnaire. The tests check the stored batch, a refused batch id, pauses during
 * the countdown, and the pager of individual results.
 */
package com.dratavo.code.ffaanalysis

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.analysisresult.StoredAnalyses.openResult
import com.dratavo.code.analysisresult.pager.ImagePagerActivity
import com.dratavo.code.models.QuestionData
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.otaliastudios.cameraview.CameraView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import java.time.Duration
import javax.imageio.ImageIO

/** J21: the full facial analysis from the launcher's Start to the result summary's batch. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class FfaJobTest : AnalysisRun() {

    /** From Start through the guideline to the face camera, opened as the system would. */
    private fun capture(token: String = "token"): ActivityController<CameraActivity> {
        // The tablet's SSID differs from the device row's "FFA", and the flow must still reach
        // `FfaActivity`.
        joinWifi("HomeRouter")
        // `startAnalysis` only peeks at the started intent, so `next()` below can still pop it and
        // open it.
        assertEquals(FfaActivity::class.java.name, startAnalysis(DeviceTable(type = DeviceType.FFA.id, ssid = "FFA")).component!!.className)
        // This replaces the "token" that `startAnalysis` stored. Only the requests made from here
        // on see [token].
        SharedPref.token = token
        val guideline = next(FfaActivity::class.java)
        // Ticking the box before starting is what turns `showFfaGuideline` false, which
        // `install()` had set true.
        guideline.click(R.id.chkHideInFuture)
        guideline.safeClick(R.id.btnStartAnalysis)
        assertFalse(SharedPref.showFfaGuideline)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, intent.component!!.className)
        // The camera is built through its controller, not `open()`, so that a test can drive its
        // lifecycle.
        return Robolectric.buildActivity(CameraActivity::class.java, intent).setup().also { looper.idle() }
    }

    /** From Start to the result summary: the face taken through the overlay's countdown, uploaded, the questions answered. */
    private fun analyse(): Long {
        val camera = capture().get()
        val view = camera.findViewById<CameraView>(R.id.camera)
        // The default 640x480 NV21 frame makes the countdown dialog appear. Capture must stay
        // disabled while the dialog shows.
        view.previewFrame()
        idleUntil { dialog() != null }
        assertFalse(camera.findViewById<View>(R.id.btnCapture).isEnabled)
        // Three seconds of looper time let the countdown finish. No camera engine runs, so the
        // picture is dispatched by hand afterwards.
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(dialog() == null)
        view.pictureTaken(photo())
        idleUntil { camera.findViewById<View>(R.id.layoutApproveButtons).visibility == View.VISIBLE }
        camera.safeClick(R.id.btnOk)
        // Index 2 presses `btnAnswer3` for all five questions, which is why the first test sums
        // `answerScore(2)`.
        return answerQuestionnaire(index = 2)
    }

    @Test
    fun j21FaceInTheOverlayCountsDownTakesThePictureAndTheUploadStoresFourResultsInTheBatch() {
        val batchId = analyse()
        val batch = db.analysisBatchDao().getByBatchId(batchId)
        // The entries' types must match the FFA diagnosis list exactly, with no duplicate type
        // missing another.
        assertEquals(DiagnosisType.ffaDiagnosisList.map { it.id }.toSet(), batch.analysisEntryList.map { it.type }.toSet())
        assertTrue(batch.analysisEntryList.all { it.score in 0..100 && it.analyzedImagePath.startsWith("v2-analysis.vendor.example/") })
        // More than one distinct score shows that the scores are not one constant.
        assertTrue(batch.analysisEntryList.map { it.score }.distinct().size > 1)
        assertTrue(batch.analysisBatch.cloudId > 0)
        assertEquals(QuestionData.values().sumOf { it.answerScore(2) }, batch.analysisBatch.questionnaireScore)
    }

    @Test
    fun j21ABatchIdRefusedByTheServerLeavesTheBatchWithoutACloudIdAndTheQuestionnaireGoesOn() {
        // `captureFace` waits 1.1 s on each button and for the approve buttons before pressing OK.
        captureFace(capture(token = "").get()) // no token: the stand-in answers status 401
        // `answerQuestionnaire` asserts that `ResultActivity` still opens, and `cloudId` keeps -1.
        answerQuestionnaire()
        assertEquals(-1, SharedData.analysisBatch.cloudId)
    }

    @Test
    fun j21LeavingTwiceDuringTheCountdownDropsItAndThePictureTakenAfterReturningIsSavedOnce() {
        val controller = capture()
        val camera = controller.get()
        val view = camera.findViewById<CameraView>(R.id.camera)
        view.previewFrame()
        idleUntil { dialog() != null }
        // Each pass takes the activity through stop and back to resume while the countdown dialog
        // is up.
        repeat(2) { controller.pause().stop().restart().start().resume() } // back within the countdown
        looper.idleFor(Duration.ofSeconds(3))
        // No dialog may still be showing, whether the first countdown or one started by a resume.
        val shown = ShadowDialog.getShownDialogs().count { it.isShowing }
        val saved = AtomicInteger()
        // Counting the "Image Captured" log lines counts the saves. The tree lives only around the
        // picture, so earlier logs and later tests are left out.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (message == "Image Captured") saved.incrementAndGet() }
        }
        Timber.plant(tree)
        view.pictureTaken(photo())
        idleUntil { camera.findViewById<View>(R.id.layoutApproveButtons).visibility == View.VISIBLE }
        // The sleep and the extra second give work off the main thread time to log before the
        // count is read.
        Thread.sleep(300)
        looper.idleFor(Duration.ofSeconds(1))
        Timber.uproot(tree)
        assertEquals("countdowns shown, pictures saved", listOf(0, 1), listOf(shown, saved.get()))
    }

    @Test
    fun j26IndividualResultsShowTheAnalysedImagesFetchedFromTheAnalysisStandIn() {
        val batchId = analyse()
        // The stored path has no scheme. Fetching it over HTTPS gives the width and height the
        // pages must show.
        val served = ImageIO.read(URL("https://" + entries(batchId).first().analyzedImagePath))
        openResult(batchId).findViewById<View>(R.id.btnIndividualResults).performClick()
        val pager = next(ImagePagerActivity::class.java).findViewById<ViewPager>(R.id.viewPager)
        // each type's page in view (and the pages beside it) shows its analysed image as the stand-in served it
        val analysed = { (0 until pager.childCount).map { pager.getChildAt(it).findViewById<ViewPager>(R.id.viewPager).getChildAt(0)?.findViewById<ImageView>(R.id.imgAnalyzed) } }
        // For each page, the wait lasts until every child page's `imgAnalyzed` holds a bitmap of
        // exactly the served size.
        for (page in 0 until pager.adapter!!.count) {
            pager.currentItem = page
            idleUntil { analysed().all { (it?.drawable as? BitmapDrawable)?.bitmap?.run { width == served.width && height == served.height } == true } }
        }
        // Tapping an analysed image opens a dialog whose `imgPhoto` holds that same drawable
        // object.
        analysed().first()!!.performClick()
        assertEquals(analysed().first()!!.drawable, dialog()!!.findViewById<ImageView>(R.id.imgPhoto).drawable)
    }
}
