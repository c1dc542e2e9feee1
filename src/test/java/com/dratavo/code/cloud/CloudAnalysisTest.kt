/*
 * Runs the app's cloud clients end to end: CloudAnalysisManager and CWCloudAnalysisAPI report
 * through the shared CloudAnalysisCallback object, the Retrofit repository and DratavoBatchAPI
 * fetch batch ids, and HelperHttpResponse and CloudDataAsyncTask handle broken requests. Before
 * each test, setUp registers a receiver for both result broadcasts, stores a fresh current batch,
 * resets the callback status and sets a user token. Tests then start a request and call await,
 * which keeps idling the main looper until a broadcast arrives or a row appears. entries() reads
 * the rows back from the database.
 */
package com.dratavo.code.cloud

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.MainRepository
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cloud.CloudAnalysisCallback.CLOUD_ANALYSIS_FAILED
import com.dratavo.code.cloud.CloudAnalysisCallback.CLOUD_ANALYSIS_SUCCESS
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.http.HelperHttpResponse
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.sdk.skin.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.skin.cloud.RequestCloudAnalysisParam
import com.dratavo.sdk.util.DratavoBatchAPI
import com.dratavo.sdk.util.JUtility
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.io.InputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.apache.http.HttpVersion
import org.apache.http.entity.InputStreamEntity
import org.apache.http.message.BasicHttpResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIns

/** The cloud analyses and batch ids through the app's own clients, against the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner::class)
class CloudAnalysisTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance of the class for each test, so this lookup runs again after the
     * previous test's closeDatabase has destroyed the instance.
     */
    private val db = AppDatabase.getInstance()!!
    /**
     * Holds the action of every success or failure broadcast in arrival order; tests assert on the
     * whole list, so one stray broadcast fails them.
     */
    private val broadcasts = mutableListOf<String>()

    companion object {
        // Runs once, before any instance exists, so the servers are up for every test.
        @BeforeClass
        @JvmStatic
        fun startServers() = StandIns.start()
    }

    @Before
    fun setUp() {
        // Both actions go to one receiver, so a test can tell which of the two arrived and that
        // only one did.
        val filter = IntentFilter(CLOUD_ANALYSIS_SUCCESS).apply { addAction(CLOUD_ANALYSIS_FAILED) }
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts += intent.action!!
            }
        }, filter)
        // The new row becomes the shared current batch, and its generated id is written back so
        // entries() can find the rows the callbacks add; cloudId 5 matches the batch_id the CNDP
        // test sends.
        SharedData.analysisBatch = AnalysisBatchTable(cloudId = 5).also { it.id = db.analysisBatchDao().insert(it) }
        // CloudAnalysisCallback is one object shared by all tests, so its status from an earlier
        // request has to be cleared.
        CloudAnalysisCallback.resetStatus()
        // A non-empty stored token; the batch-id test later blanks it to get the 401.
        JUtility.setUserToken(app, "token")
    }

    @After
    fun closeDatabase() {
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Polls every 20 ms and idles the main looper each round so that queued callbacks and
     * broadcasts run; it fails with "timed out" after 30 s, and returns at once if done is already
     * true.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Reads from the database on each call, so polling sees rows stored after the request started.
     */
    private fun entries() = db.analysisBatchDao().getByBatchId(SharedData.analysisBatch.id!!).analysisEntryList

    /** A small photo: a dark square on light skin. */
    private fun photo(path: String): String {
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) image.setRGB(x, y, if (x in 20..30 && y in 10..20) 0x402010 else 0xE0B090)
        ImageIO.write(image, "jpg", File(path).apply { parentFile!!.mkdirs() })
        return path
    }

    /**
     * A new manager for each request, but always the same callback object, whose status the test
     * resets between requests.
     */
    private fun requestFfa(token: String) = CloudAnalysisManager().apply { setCallback(CloudAnalysisCallback) }.requestFfaAnalysis(token)

    @Test
    fun ffaUploadStoresItsFourResultsAndBroadcastsSuccessWhileARefusedOneFails() {
        // The request gets only a token, so the photo has to be at the path FileNameGenerator
        // gives for the front angle.
        photo(FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT))
        requestFfa("token")
        await { broadcasts.isNotEmpty() }
        assertEquals(listOf(CLOUD_ANALYSIS_SUCCESS), broadcasts)
        val rows = entries()
        assertEquals(DiagnosisType.ffaDiagnosisList.map { it.id }.toSet(), rows.map { it.type }.toSet())
        assertTrue(rows.all { it.analyzedImagePath.startsWith("v2-analysis.vendor.example/analysis/images/") })
        assertTrue(rows.any { it.adjustedScore in 1..99 })

        // The status is reset and the list cleared before the second request; otherwise the first
        // success would end the next await at once.
        CloudAnalysisCallback.resetStatus()
        broadcasts.clear()
        requestFfa("")
        await { broadcasts.isNotEmpty() }
        assertEquals(listOf(CLOUD_ANALYSIS_FAILED), broadcasts)
        // Still four rows: the refused request adds none.
        assertEquals(4, entries().size)
    }

    @Test
    fun cmaUploadOfOneZoneStoresItsResult() {
        // The zone's generated path is both uploaded and expected back as the row's
        // originalImagePath.
        val path = photo(FileNameGenerator(DiagnosisType.CMA_PORE_T).imageFilePath)
        CloudAnalysisManager().apply { setCallback(CloudAnalysisCallback) }
            .requestCmaSkinAnalysis(DiagnosisType.CMA_PORE_T, path, "token")
        await { entries().isNotEmpty() }
        val row = entries().single()
        assertEquals(DiagnosisType.CMA_PORE_T.id, row.type)
        assertEquals(path, row.originalImagePath)
        // A cloudId above zero shows the row was filled from a cloud answer.
        assertTrue(row.cloudId > 0 && row.adjustedScore in 1..99)
    }

    @Test
    fun cndpAnalysisOfACaptureFileStoresItsResult() {
        val cpg = photo(FileNameGenerator(DiagnosisType.CNDP_PORE_U).cpgFilePath)
        val param = RequestCloudAnalysisParam.builder().inputCPGPath(cpg).batch_id(5).customer_id(7).build()
        CWCloudAnalysisAPI.getInstance().initialize(app, 51)
        // The callback is made for the pore type, and the stored row must carry that type.
        CWCloudAnalysisAPI.getInstance().skinCloudAnalysisPores(param, CloudAnalysisCallback.createCndpAnalysisCallback(DiagnosisType.CNDP_PORE_U))
        await { entries().isNotEmpty() }
        val row = entries().single()
        assertEquals(DiagnosisType.CNDP_PORE_U.id, row.type)
        assertTrue(row.analyzedImagePath.startsWith("v2-analysis.vendor.example/analysis/images/") && row.score in 1..99)
    }

    @Test
    fun batchIdsIncreaseThroughRetrofitAndTheBatchApiAndNeedTheToken() {
        val repository = MainRepository(ApiHelper(RetrofitBuilder.apiService))
        val headers = mapOf<String, Any>("Authorization" to "Bearer token")
        // Retrofit's body() is null for an unsuccessful response, so a refused call fails here.
        val ffa = runBlocking { repository.getBatchIdRepository(headers, 7) }.body()!!
        val cma = runBlocking { repository.getBatchIdCMARepository(headers, 7) }.body()!!
        assertEquals(200, ffa.status)
        // The CMA id is requested second and must be the larger one.
        assertTrue(cma.body.batch_id > ffa.body.batch_id)

        val results = mutableListOf<Any?>()
        val callback = object : ResponseCallback<Any?> {
            override fun onDidStart() {}
            // Successes are stored as they are, while failures and errors are stored as prefixed
            // strings, so results[1] can be compared with a string.
            override fun onSuccess(result: Any?) { results += result }
            override fun onFailure(result: Any?) { results += "failure $result" }
            override fun onError(result: Any?) { results += "error $result" }
        }
        val api = DratavoBatchAPI.getInstance().apply { initialize(app, 1, ServerType.EUROPE) }
        api.onRequestBatchID(callback, 7, 3440)
        await { results.size == 1 }
        // Blanking the stored token makes the second batch API request go without one.
        JUtility.setUserToken(app, "")
        api.onRequestBatchID(callback, 7, 3440)
        await { results.size == 2 }
        // The batch API's id must follow both Retrofit ids, so all three requests draw from one
        // increasing counter.
        assertTrue((results[0] as Int) > cma.body.batch_id)
        // A missing token must end in onError with 401, not in onFailure.
        assertEquals("error 401", results[1])
    }

    @Test
    fun emptyAnswersOfTheCloudFailTheAnalysis() {
        // An empty answer to a CNDP callback must broadcast only a failure.
        CloudAnalysisCallback.createCndpAnalysisCallback(DiagnosisType.CNDP_PORE_U).onCloudAnalysisResponseValue("")
        await { broadcasts.isNotEmpty() }
        assertEquals(listOf(CLOUD_ANALYSIS_FAILED), broadcasts)

        CloudAnalysisCallback.resetStatus()
        broadcasts.clear()
        // The shared callback's own handler must fail on an empty answer too.
        CloudAnalysisCallback.onCloudAnalysisResponseValue("")
        await { broadcasts.isNotEmpty() }
        assertEquals(listOf(CLOUD_ANALYSIS_FAILED), broadcasts)
    }

    @Test
    fun aRequestThatCannotBeSentOrReadEndsInAnError() {
        // the connection drops while the answer is read
        val dropped = BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK")
        // Every read throws, so reading the body breaks partway, as on a reset connection.
        dropped.entity = InputStreamEntity(object : InputStream() { override fun read(): Int = throw IOException("Connection reset") })
        // The read error is reported as the no-connection status instead of escaping as an
        // exception.
        assertEquals(HelperHttpResponse.HTTP_STATUS_NO_CONNECTION, HelperHttpResponse.getInstance().getResponseResult(dropped).httpStatusCode)

        // a request with a value left empty
        val errors = mutableListOf<Int>()
        CloudDataAsyncTask(object : CloudDataAsyncTask.TalkDataAsyncTaskCallback {
            override fun onTalkPreRequest() {}
            // batch_id is null, and this must end in one bad-request error callback.
            override fun onTalkRequestJsonData() = hashMapOf<String, Any?>("url" to "https://v2-analysis.service.example:3550/analysis/unifiedAnalysis/", "rest" to 1, "batch_id" to null)
            override fun onTalkRequestContents(contents: String?) {}
            override fun onTalkRequestErrorContents(contents: String?) {}
            override fun onTalkRequestError(type: Int) { errors += type }
            override fun onTalkCancelRequest() {}
        }).execute()
        await { errors.isNotEmpty() }
        assertEquals(listOf(CloudDataAsyncTask.ERROR_CODE_BAD_REQUEST), errors)
    }
}
