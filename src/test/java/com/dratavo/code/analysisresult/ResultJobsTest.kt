/*
 * Tests the result screen and the individual results on batches that StoredAnalyses writes into
 * Room; openResult opens ResultActivity on a stored batch id. The checks cover the weighted
 * summary score, the score bars and the pager, sharing and downloading images through the media
 * store, the upload after the cloud answers, which fetched batch the view model shows, the merge
 * of CMA face and zone scores, and how a reused bar row keeps its scale. Media store writes go to
 * output streams the tests register beforehand, so the bytes written and the rows inserted can be
 * checked. Servers start once for the class, Host.install runs before each test and
 * StoredAnalyses.reset after it.
 */
package com.dratavo.code.analysisresult

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.analysisresult.StoredAnalyses.app
import com.dratavo.code.analysisresult.StoredAnalyses.await
import com.dratavo.code.analysisresult.StoredAnalyses.nextStarted
import com.dratavo.code.analysisresult.StoredAnalyses.open
import com.dratavo.code.analysisresult.StoredAnalyses.openResult
import com.dratavo.code.analysisresult.StoredAnalyses.selectDevice
import com.dratavo.code.analysisresult.StoredAnalyses.settle
import com.dratavo.code.analysisresult.StoredAnalyses.storeBatch
import com.dratavo.code.analysisresult.pager.ImagePagerActivity
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedData
import java.io.ByteArrayOutputStream
import java.io.File
import launcher.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIns

/** J25 result summary and J26 individual results, on batches stored as the analyses store them. */
@RunWith(RobolectricTestRunner::class)
class ResultJobsTest {

    companion object {
        /**
         * Runs once before any test, before the upload test needs the servers.
         */
        @BeforeClass
        @JvmStatic
        fun startServers() = StandIns.start()
    }

    /**
     * Their mean is 25, so the analysis part of the summary is 100 - 25 = 75.
     */
    private val ffaScores = mapOf(DiagnosisType.FFA_PORE to 10, DiagnosisType.FFA_WRINKLE to 20, DiagnosisType.FFA_DARK_CIRCLE to 30, DiagnosisType.FFA_SPOT to 40)
    /**
     * Each CNDP type's score is 10 plus its id, so each score is tied to its type.
     */
    private val cndpScores = DiagnosisType.cndpDiagnosisList.associateWith { 10 + it.id }

    @Before
    fun install() = Host.install()

    @After
    fun reset() = StoredAnalyses.reset()

    /**
     * Reads txtTitle from each laid-out child, so only rows the list has built are counted.
     */
    private fun ListView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(com.dratavo.kiosk.myskin.R.id.txtTitle).text.toString() }

    /**
     * Picks the laid-out page whose txtAnalysisType matches; first throws if no such page is laid
     * out.
     */
    private fun ViewPager.page(title: String) = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.txtAnalysisType).text == title }

    @Test
    fun summaryWeighsAnalysisAndQuestionnaireShowsBarsAndPagerAndSharesTheImages() {
        selectDevice(DeviceType.FFA)
        val result = openResult(storeBatch(AnalysisGroup.FFA, 90, ffaScores))

        // 100 - (10 + 20 + 30 + 40) / 4 = 75 weighs 80 %, the questionnaire's 90 weighs 20 %.
        assertEquals("78", result.findViewById<TextView>(R.id.txtScore).text.toString())
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.layoutResultNew).visibility)
        val names = listOf(R.string.pores, R.string.wrinkles, R.string.dark_circles, R.string.spots).map { app.getString(it) }
        assertEquals(names, result.findViewById<ListView>(R.id.listViewProgressBars).titles())
        val pager = result.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(4, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)

        // The phone's media store takes each image.
        val media = (1..5).map { ByteArrayOutputStream().also { stream -> shadowOf(result.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$it"), stream) } }
        result.findViewById<Button>(R.id.btnShareResults).performClick()
        // The chooser is started only once the images are written, so the test waits for it.
        await { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("image/*", send.type)
        // The front photo and the four analysed images, each put into the media store.
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(5, uris.size)
        assertEquals((1..5).map { "${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$it" }, uris.map { it.toString() })
        // Every image written starts with FF D8, the JPEG start-of-image marker.
        assertTrue(media.all { it.toByteArray().take(2).map { b -> b.toInt() and 0xFF } == listOf(0xFF, 0xD8) })

        // A front photo that cannot be read (a phone decodes it to nothing) is left out; the analysed images are shared.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        File(SharedData.analysisBatchData.analysisBatch.frontImagePath).writeText("")
        (6..9).forEach { shadowOf(result.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$it"), ByteArrayOutputStream()) }
        result.findViewById<Button>(R.id.btnShareResults).performClick()
        await { shadowOf(app).peekNextStartedActivity() != null }
        // Only the four analysed images are shared.
        assertEquals(4, nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun aFreshProfessionalAnalysisUploadsItsScoresOnceTheCloudHasAnswered() {
        selectDevice(DeviceType.CMA)
        // Clears the statuses kept from any earlier analysis before the result opens.
        CloudAnalysisCallback.resetStatus()
        val result = openResult(storeBatch(AnalysisGroup.CMA, 60, DiagnosisType.cmaDiagnosisList.associateWith { 40 }))
        val loading = ShadowDialog.getLatestDialog()
        // A loading dialog shows while the cloud has not answered.
        assertTrue(loading.isShowing)
        // The cloud answers every analysis: the scores are added on the analysis server, then saved.
        DiagnosisType.cmaDiagnosisList.forEach { CloudAnalysisCallback.updateStatus(it, false) }
        // A positive id shows the scores were added on the analysis server.
        await { result.analysisDataIdCMA > 0 }
        settle()
        // The loading dialog closes once the scores are saved.
        await { !loading.isShowing }
    }

    @Test
    fun aResultScreenShowsOnlyTheBatchItFetchedLast() {
        selectDevice(DeviceType.FFA)
        val first = storeBatch(AnalysisGroup.FFA, 90, ffaScores)
        val second = storeBatch(AnalysisGroup.FFA, 50, ffaScores, daysAgo = 1)
        val result = openResult(first, fromHistory = true)
        val seen = mutableListOf<Long?>()
        // observeForever needs no lifecycle owner; every batch id the view model emits is recorded
        // in order.
        result.resultViewModel.data.observeForever { seen += it.analysisBatch.id }
        // The screen opened on first, then fetches second.
        result.resultViewModel.fetchData(second)
        await { seen.last() == second }
        // A change to the stored batches reads them again: only the batch fetched last is shown.
        val dao = AppDatabase.getInstance()!!.analysisBatchDao()
        // Changing the first batch's questionnaire score is a change to the stored batches that
        // makes them be read again.
        dao.update(dao.getByBatchId(first).analysisBatch.copy(questionnaireScore = 70))
        // The second emission of second comes from that read.
        await { seen.count { it == second } == 2 }
        // The pause and settle give any late emission of the first batch time to arrive before the
        // final check.
        Thread.sleep(300)
        settle()
        // Emissions of first before the fetch are dropped; after that only second must appear,
        // twice.
        assertEquals(listOf(second, second), seen.dropWhile { it == first })
    }

    @Test
    fun cmaSummaryMergesTheFaceScoresWithTheZoneScores() {
        selectDevice(DeviceType.CMA)
        // The added map overrides the 50 of the four listed types; all other CMA types stay at 50.
        val scores = DiagnosisType.cmaDiagnosisList.associateWith { 50 } + mapOf(DiagnosisType.FFA_PORE to 10, DiagnosisType.FFA_WRINKLE to 20,
            DiagnosisType.CMA_PORE_U to 70, DiagnosisType.CMA_WRINKLE_LEFT_VSL to 80)
        val result = openResult(storeBatch(AnalysisGroup.CMA, 50, scores), fromHistory = true)
        // Pores 0.4 * 10 + 0.6 * (50 + 70) / 2 = 40, wrinkles 0.4 * 20 + 0.6 * 80 = 56, the other four 50:
        // 100 - 296 / 6 = 51 weighs 80 %, the questionnaire's 50 weighs 20 %.
        assertEquals("50", result.findViewById<TextView>(R.id.txtScore).text.toString())
    }

    @Test
    fun individualResultsOpenOnThePageInViewShowPhotosAndDownloadTheOriginalsInDebugMode() {
        // Debug mode makes the download button visible.
        SharedData.debugMode = true
        selectDevice(DeviceType.CND)
        val result = openResult(storeBatch(AnalysisGroup.CNDP, 50, cndpScores), fromHistory = true)
        // The customer swipes the summary's pager to Spots (pores, wrinkles, spots, impurities, sensitivity).
        result.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        result.findViewById<Button>(R.id.btnIndividualResults).performClick()
        val intent = nextStarted()
        // The individual screen is told to open on the spot analysis.
        assertEquals(AnalysisType.SPOT.id, intent.getIntExtra(ImagePagerActivity.EXTRA_ANALYSIS_TYPE, 0))

        val individual = open(ImagePagerActivity::class.java, intent)
        val pager = individual.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(5, pager.adapter!!.count)
        // It opens on the page that was in view in the summary, index 2 of its five pages.
        assertEquals(2, pager.currentItem)
        val spots = pager.page(app.getString(R.string.spots))
        // The spots page shows the U-zone spot score.
        assertEquals(cndpScores[DiagnosisType.CNDP_SPOT_U].toString(), spots.findViewById<TextView>(R.id.txtScore).text.toString())
        val inner = spots.findViewById<ViewPager>(R.id.viewPager)
        // The spots page holds a single image; tapping it opens a dialog titled with the analysis
        // name.
        assertEquals(1, inner.adapter!!.count)
        inner.getChildAt(0).findViewById<ImageView>(R.id.imgAnalyzed).performClick()
        assertEquals(app.getString(R.string.spots), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtTitle).text.toString())
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnClose).performClick()

        // Six streams, one per original image the download writes.
        val media = (1..6).map { ByteArrayOutputStream().also { stream -> shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$it"), stream) } }
        individual.findViewById<Button>(R.id.btnDownload).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        // The download reports success with a toast once all images are saved.
        await { ShadowToast.getTextOfLatestToast() == "Saved to folder DCIM/904" }
        val saved = shadowOf(app.contentResolver).insertStatements.map { it.contentValues }
        // Six media store rows in this order, each with its own display name.
        assertEquals(listOf("SEBUM-U_ZONE-30", "PORE-U_ZONE-32", "WRINKLE-WRINKLE_LEFT-37", "DARK_CIRCLE-DARK_CIRCLE-13", "SPOT-U_ZONE-34", "SENSITIVITY-U_ZONE-45"),
            saved.map { it.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) })
        // Every row is a JPEG saved under DCIM/904.
        assertTrue(saved.all { it.getAsString(MediaStore.MediaColumns.MIME_TYPE) == "image/jpeg" && it.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) == "DCIM/904" })
        assertTrue(media.all { it.toByteArray().take(2).map { b -> b.toInt() and 0xFF } == listOf(0xFF, 0xD8) })

        // An original that cannot be decoded (a phone decodes it to nothing) is left out; the others are saved again.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // The sensitivity original is emptied so it can no longer be decoded.
        File(SharedData.analysisBatchData.analysisEntryList.first { it.analysisType == AnalysisType.SENSITIVITY }.originalImagePath).writeText("")
        (7..11).forEach { shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$it"), ByteArrayOutputStream()) }
        // Reset so the wait below sees the new toast and not the one from the first download.
        ShadowToast.reset()
        individual.findViewById<Button>(R.id.btnDownload).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Saved to folder DCIM/904" }
        // 6 rows from the first download plus 5 from the second make 11.
        assertEquals(11, shadowOf(app.contentResolver).insertStatements.size)
    }

    @Test
    fun scoreBarsKeepTheScaleOfTheirOwnTypeWhenARowIsReusedAndTZoneValuesReadTheTZone() {
        selectDevice(DeviceType.CND)
        val result = openResult(storeBatch(AnalysisGroup.CNDP, 50, cndpScores), fromHistory = true)
        val bars = result.findViewById<ListView>(R.id.listViewProgressBars)
        // Hydration comes first with its own scale; its row reused for pores shows the general one.
        val row = bars.adapter.getView(0, null, bars)
        assertEquals(app.getString(R.string.hydration_a), row.findViewById<TextView>(R.id.txtVeryPoor).text.toString())
        // The same row is passed back for position 1, pores, as a list reusing rows would.
        bars.adapter.getView(1, row, bars)
        // The reused row now shows the general skin-health labels, not hydration's.
        assertEquals(app.getString(R.string.skin_health_5), row.findViewById<TextView>(R.id.txtVeryPoor).text.toString())
        assertEquals(app.getString(R.string.skin_health_1), row.findViewById<TextView>(R.id.txtExcellent).text.toString())

        val batch = SharedData.analysisBatchData
        // The T-zone hydration and sebum values take the T-zone scores, and the U-zone hydration
        // the U-zone score.
        assertEquals(cndpScores[DiagnosisType.CNDP_HYDRATION_T], batch.hydrationT.adjustedScore)
        assertEquals(cndpScores[DiagnosisType.CNDP_SEBUM_T], batch.sebumT.adjustedScore)
        assertEquals(cndpScores[DiagnosisType.CNDP_HYDRATION_U], batch.hydrationU.adjustedScore)
    }
}
