package com.dratavo.code.ffaanalysis

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dratavo.code.DratavoApplication
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.customer.UserRegistrationMainActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.util.JUtility
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.engine.offset.Angles
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager
import com.otaliastudios.cameraview.size.Size
import launcher.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiInfo
import standin.StandIns
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** What the analysis job tests share: an admin, a device behind the licence check, a customer, the screens. */
abstract class AnalysisRun {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandIns.start()
    }

    protected val app = RuntimeEnvironment.getApplication() as DratavoApplication
    protected val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * This is a getter, not a stored value, because closeDatabase destroys the instance after
     * every test and each test must read the one made for it.
     */
    protected val db get() = AppDatabase.getInstance()!!

    @Before
    fun install() {
        Host.install()
        // a new process and a new install: no batch in memory, the guideline shown, the device asked to be on
        SharedData.analysisBatch = AnalysisBatchTable(id = 0)
        SharedData.shouldRequestDeviceTurnOn = true
        SharedPref.showFfaGuideline = true
    }

    @After
    fun closeDatabase() {
        // the preferences outlive the test in Kotpref: leave them as a new install has them
        SharedPref.logoutCustomer()
        SharedPref.logoutAdmin()
        SharedPref.clearDeviceSelection()
        // The instance is closed before it is dropped, so no test leaves a database open behind
        // the next one.
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
    }

    /**
     * This allows up to 300 rounds of 100 ms of main-looper time, about 30 s of looper clock. Each
     * round also sleeps 20 ms of real time so background threads can post their results.
     */
    protected fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // The condition is checked once more, so a state reached during the last round still
        // passes.
        assertTrue("timed out", done())
    }

    /**
     * setup() takes the activity through create, start and resume. idle() then runs what those
     * posted.
     */
    protected fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { looper.idle() }

    /** The activity the app started last, opened as the system would. */
    protected fun <T : Activity> next(type: Class<T>): T {
        // nextStartedActivity consumes the intent. If nothing was started, the class name is null
        // and the assertion fails before open.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return open(type, intent)
    }

    protected fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        looper.idle()
    }

    /** A button behind SafeClickListener takes a click only a second after the clock's start. */
    protected fun Activity.safeClick(id: Int) {
        // 1100 ms of looper clock is past the one-second guard, so the click is not swallowed.
        looper.idleFor(Duration.ofMillis(1100))
        click(id)
    }

    protected fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    protected fun Dialog.message() = findViewById<TextView>(R.id.txtMessage).text.toString()

    /** The tablet is on the Wi-Fi [ssid] (WifiStatus keeps the WifiManager it was made with). */
    protected fun joinWifi(ssid: String) {
        // The field is static, hence get(null). The set holds each manager once if both are the
        // same object.
        val statusManager = WifiStatus::class.java.getDeclaredField("wifiManager").apply { isAccessible = true }.get(null)
        for (manager in setOf(app.getSystemService(WifiManager::class.java), statusManager as WifiManager)) {
            shadowOf(manager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })
        }
    }

    /**
     * Behind the licence check: the device stored and selected as an activation does, an admin
     * logged in as the login screen leaves it (with the tokens of its answer), a customer in Room;
     * then Start on the launcher and the customer found by email. Returns the analysis screen opened.
     */
    protected fun startAnalysis(device: DeviceTable, camera: Boolean = true): Intent {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, camera)
        // insert returns the row id, which must be on the device before it is selected.
        device.id = db.deviceDao().insert(device)
        SharedPref.selectDevice(device.id!!)
        DeviceViewModel().initDevice()
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        // The token goes to both SharedPref and JUtility, as a login would store it.
        SharedPref.token = "token"
        JUtility.setUserToken(app, "token")
        db.customerDao().insert(CustomerTable(id = 2, email = "ana@example.com", firstName = "Ana", crmId = 11, birthDate = "1990-01-01"))

        open(MainActivity::class.java).click(R.id.btnStart)
        val lookup = next(UserRegistrationMainActivity::class.java)
        lookup.findViewById<EditText>(R.id.etEmailPhone).setText("ana@example.com")
        lookup.click(R.id.btnConnectUser)
        // The email lookup can finish after the click. peek leaves the intent in place for the
        // caller to take.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).peekNextStartedActivity()
    }

    /** A face photo of [w]x[h]: skin with darker marks, shaded by [seed]. */
    protected fun photo(w: Int = 160, h: Int = 120, seed: Int = 0): ByteArray {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until w) for (y in 0 until h) {
            // For 160x120 with seed 0, the ring centre is (80, 40) and a pixel is marked when its
            // squared distance is under 40. The diagonal dots fall where x*7 + y*13 is a multiple
            // of 23, e.g. (0, 0).
            val mark = (x * 7 + y * 13 + seed) % 23 == 0 || (x - w / 2) * (x - w / 2) + (y - h / 3) * (y - h / 3) < 40 + seed
            // Every 8 rows the skin darkens each channel by 0 to 7, so the image is not one flat
            // colour.
            image.setRGB(x, y, if (mark) 0x503020 else 0xE0B090 - (y % 8) * 0x010101)
        }
        // JPEG is lossy, so the decoded pixels differ slightly from those set above.
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    private fun CameraView.callbacks(name: String, type: Class<*>, arg: Any) {
        // The engine reaches the view through this private callbacks object, so the dispatch
        // methods are called on it by name.
        val callbacks = CameraView::class.java.getDeclaredField("mCameraCallbacks").apply { isAccessible = true }.get(this)
        callbacks.javaClass.getMethod(name, type).apply { isAccessible = true }.invoke(callbacks, arg)
    }

    /** The camera engine hands the view a preview frame (NV21, landscape). */
    protected fun CameraView.previewFrame(w: Int = 640, h: Int = 480) {
        val manager = ByteBufferFrameManager(2, null).apply {
            // The front facing with sensor offset 0 means the frame reaches the view unrotated.
            setUp(ImageFormat.NV21, Size(w, h), Angles().apply { setSensorOffset(Facing.FRONT, 0) })
        }
        // An NV21 frame holds w*h*3/2 bytes: 640x480 gives 460800, all set to 90.
        callbacks("dispatchFrame", com.otaliastudios.cameraview.frame.Frame::class.java, manager.getFrame(ByteArray(w * h * 3 / 2) { 90 }, 1L)!!)
    }

    /** The camera engine hands the view the picture it took: [jpeg]. */
    protected fun CameraView.pictureTaken(jpeg: ByteArray) {
        val stub = PictureResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance().apply {
            data = jpeg
            // The reported size is always 160x120, whatever the size of jpeg.
            size = Size(160, 120)
            facing = Facing.FRONT
            format = com.otaliastudios.cameraview.controls.PictureFormat.JPEG
        }
        callbacks("dispatchOnPictureTaken", PictureResult.Stub::class.java, stub)
        looper.idle()
    }

    /** The face camera: Capture pressed, the picture [jpeg] taken, then OK. */
    protected fun captureFace(camera: CameraActivity, jpeg: ByteArray = photo()) {
        camera.safeClick(R.id.btnCapture)
        camera.findViewById<CameraView>(R.id.camera).pictureTaken(jpeg)
        idleUntil { camera.findViewById<View>(R.id.layoutApproveButtons).visibility == View.VISIBLE }
        camera.safeClick(R.id.btnOk)
    }

    /** Answers the five questions with the answer at [index] and returns the batch the result screen opens. */
    protected fun answerQuestionnaire(index: Int = 0): Long {
        // Intents still pending at this point are the capture's, not the questionnaire's.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null } // the batch id may still be on its way
        val questionnaire = next(QuestionnaireActivity::class.java)
        val buttons = listOf(R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3)
        // index must be 0 to 2; each of the five clicks answers the question then shown.
        repeat(5) { questionnaire.click(buttons[index]) }
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val result = shadowOf(app).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        // This returns -1 when the result intent carries no batch id.
        return result.getLongExtra("EXTRA_BATCH_ID", -1)
    }

    protected fun entries(batchId: Long): List<AnalysisEntryTable> = db.analysisBatchDao().getByBatchId(batchId).analysisEntryList
}
