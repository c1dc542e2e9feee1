package com.dratavo.code.analysisresult

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dratavo.code.DratavoApplication
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDateTime

/** For the result, product and history tests: the state an activation, a login and an analysis leave behind. */
object StoredAnalyses {
    /**
     * This is read on every access, because each test gets a new application.
     */
    val app get() = RuntimeEnvironment.getApplication() as DratavoApplication
    /**
     * This is a getter, so it picks up the new instance once `reset` has destroyed the old one.
     */
    private val db get() = AppDatabase.getInstance()!!

    /** Behind the licence check: an admin logged in and a device stored and selected as activation does. */
    fun selectDevice(type: DeviceType) {
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        SharedPref.selectDevice(db.deviceDao().insert(DeviceTable(type = type.id, ssid = "${type.name}_1")))
        // Calling `onCreate` again lets the application read the login and device stored just
        // above.
        app.onCreate()
    }

    /** A small photo: a dark square on light skin. */
    fun photo(path: String): String {
        // The image is 64 × 48 pixels with an 11 × 11 dark square at x 20–30, y 10–20.
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) image.setRGB(x, y, if (x in 20..30 && y in 10..20) 0x402010 else 0xE0B090)
        ImageIO.write(image, "jpg", File(path).apply { parentFile!!.mkdirs() })
        return path
    }

    /**
     * A batch and one entry a score, as createAnalysisBatch and the cloud callbacks store them: local originals, and
     * local analysed images or, [remote], the cloud's image paths.
     */
    fun storeBatch(group: AnalysisGroup, questionnaire: Int, scores: Map<DiagnosisType, Int>, crmId: Int = 11, daysAgo: Long = 0, remote: Boolean = false): Long {
        // Group and `daysAgo` are both in the folder name, so two batches of one group on
        // different days keep separate files.
        val dir = "${app.filesDir}/images/clients/$group$daysAgo"
        val batch = AnalysisBatchTable(cloudId = 900 + group.id, customerId = 1, crmId = crmId, date = LocalDateTime.now().minusDays(daysAgo),
            analysisGroup = group.id, questionnaireScore = questionnaire, frontImagePath = photo("$dir/front.jpg"))
        val id = db.analysisBatchDao().insert(batch)
        scores.forEach { (type, score) ->
            db.analysisEntryDao().insert(AnalysisEntryTable(batchId = id, type = type.id, score = score, adjustedScore = score,
                originalImagePath = photo("$dir/$type.jpg"), cloudId = type.id,
                analyzedImagePath = if (remote) "${Constants.CLOUD_SERVER}/analysis/images/$id-$type.jpg" else photo("$dir/$type-analyzed.jpg")))
        }
        return id
    }

    fun <T : Activity> open(activity: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(activity, intent.setClass(app, activity)).setup().get().also { settle() }

    /** The result screen as the questionnaire opens it, or as the history opens it. */
    fun openResult(batchId: Long, fromHistory: Boolean = false): ResultActivity {
        val result = open(ResultActivity::class.java, Intent().putExtra("EXTRA_BATCH_ID", batchId).putExtra("EXTRA_LAUNCHED_FROM_HISTORY", fromHistory))
        // The batch loads asynchronously, and the screen counts as open only once it holds this
        // batch.
        await { SharedData.analysisBatchData.analysisBatch.id == batchId }
        return result.also { settle() }
    }

    /**
     * 1100 ms of looper time lets callbacks posted up to about a second ahead run.
     */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    fun await(done: () -> Boolean) {
        // The wait allows 20 s of wall-clock time, because background work runs on real threads.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // The main looper is idled on each round so results posted back by background work are
            // handled.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun reset() {
        SharedData.analysisBatchData = AnalysisBatchData()
        SharedData.debugMode = false
        SharedPref.debugMode = false
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
    }
}
