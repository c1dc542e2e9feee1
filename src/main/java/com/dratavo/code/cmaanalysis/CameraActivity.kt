/*
 * Runs one CMA capture step: it drives a BLE LED, takes two photos in turn, crops each with a
 * native routine, shows it in a thumbnail and, when the batch has a cloud id, uploads it for
 * analysis. Control moves through CaptureStep. onInit resets to the first image.
 * onBleServiceConnected and onReceiveBleWriteComplete enable capture once the LED mode is written.
 * A tap or the countdown handler takes the picture, and onPictureTaken leads through processImage
 * to prepareNextStep and updateUI. currentCaptureStep is the shared state that picks the diagnosis
 * type, path slot and thumbnail, so it advances only after each image is handled.
 */
package com.dratavo.code.cmaanalysis

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dratavo.code.R
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.ble.BleConnectionActivity
import com.dratavo.code.ble.BleMode
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cloud.CloudAnalysisManager
import com.dratavo.code.customui.FocusView
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.ffaanalysis.QuestionnaireActivity
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.CapturedZoneCode
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.Status
import com.dratavo.code.models.ViewModelFactory
import com.dratavo.code.utils.CameraUtil
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.jniimagepro.CMAMasking.CMAJNIImageProCW
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.size.AspectRatio

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import timber.log.Timber

class CameraActivity : BleConnectionActivity() {
    companion object {
        /**
         * Carries a CmaStep id in both directions: the current step is read in
         * extractIntentExtras, and the next step is returned through setResult when Next is
         * pressed.
         */
        const val EXTRA_CURRENT_CMA_STEP = "EXTRA_CURRENT_CMA_STEP"
        const val EXTRA_NEXT_CMA_STEP = "EXTRA_NEXT_CMA_STEP"
        /**
         * Message codes for countHandler: a countdown tick whose obj is the digit to show, and the
         * final shutter trigger.
         */
        const val MESSAGE_COUNTDOWN_TIMER = 0
        const val MESSAGE_CAPTURE_IMAGE = 1
    }

    /**
     * Sub-steps within one CMA step; ordinals 0 and 1 also index imagePathList and choose the
     * first or second diagnosis type.
     */
    private enum class CaptureStep {
        STEP_1_CAPTURE_FIRST_IMAGE,
        STEP_2_CAPTURE_SECOND_IMAGE,
        STEP_3_CAPTURE_COMPLETED;

        /**
         * Takes the following ordinal, so calling it on STEP_3_CAPTURE_COMPLETED throws through
         * fromOrdinal.
         */
        fun getNextStep() = fromOrdinal(ordinal + 1).apply {
            Timber.d("return=$this")
        }

        companion object {
            /**
             * Scans all values for a matching ordinal and throws RuntimeException for any value
             * outside 0..2.
             */
            fun fromOrdinal(ordinal: Int): CaptureStep {
                return values().find { it.ordinal == ordinal } ?: throw RuntimeException("Invalid ordinal=$ordinal")
            }
        }
    }

    private lateinit var analysisViewModel: AnalysisViewModel
    /**
     * Holds executeBleWrite's result; true means an LED mode write is still pending, and the next
     * action waits for onReceiveBleWriteComplete.
     */
    private var isWaitingForBleWriteComplete = false
    /**
     * Stays in effect when the intent has no extras; this step is also the only one that requests
     * a batch id in onInit.
     */
    private var currentCMAStep = CmaStep.STEP_3_PORE_IMPURITY_T_ZONE
    private var currentCaptureStep = CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE
    /**
     * Two slots, one per image, filled by setCurrentImagePath when each picture is saved.
     */
    private val imagePathList = arrayListOf("", "")
    /**
     * Read once when the activity is constructed; used for the Authorization header and for the
     * cloud upload.
     */
    private val token = SharedPref.token
    private val paramHeader : MutableMap<String, Any> = HashMap()

    /**
     * Fills paramHeader before the request because requestAnalysisBatchIdCMA passes the map as it
     * is.
     */
    private fun addHeaderBodyParam(){
        paramHeader["Authorization"] = "Bearer ${token}"
        requestAnalysisBatchIdCMA()
    }
    private fun requestAnalysisBatchIdCMA() {
        Timber.d(" ")
        // Observed with this activity as lifecycle owner. On success the returned batch_id becomes
        // the batch's cloud id and is persisted, which lets processImage upload later images.
        analysisViewModel.getBatchIdCMA(paramHeader, SharedData.customer.crmId).observe(this) {
            it?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        hideLoadingDialog()
                        Timber.d("testgetbatchid = ${resource.data?.body()?.body?.batch_id}")
                        SharedData.analysisBatch.cloudId =
                            resource.data!!.body()!!.body.batch_id
                        analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)
                    }
                    Status.ERROR -> {
                        hideLoadingDialog()
                        // On failure the batch is left without a cloud id (-1), so processImage
                        // sends no analysis under another batch, and the analysis counts as failed.
                        SharedData.analysisBatch.cloudId = -1
                        CloudAnalysisCallback.updateStatus(DiagnosisType.NONE, true)
                        analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)
                        showErrorCodeDialog(resource.message)
                        Timber.d("testgetbatchid = ${resource.message}")
                    }
                    Status.LOADING -> {
                        // The dialog shown while pending is hidden again in both the success
                        // branch and the error branch.
                        showLoadingDialog()
                        Timber.d("testgetbatchid_loading = ${resource}")
                    }
                }
            }
        }
    }
    /**
     * Countdown digit drawables, indexed by the digit in each message; startCountdownTimer starts
     * at 3, so only indices 0 to 3 are used here.
     */
    private val numberImageList = intArrayOf(R.drawable.number_0, R.drawable.number_1, R.drawable.number_2,
        R.drawable.number_3, R.drawable.number_4, R.drawable.number_5)
    init {
        // Clears the base class's forceLockedOrientation flag at construction, before onInit runs.
        forceLockedOrientation = false
    }

    /**
     * Broadcast actions this screen subscribes to through the base class's GATT receiver.
     */
    override fun getGattIntentFilter(): IntentFilter {
        Timber.d(" ")
        return IntentFilter().apply {
            addAction("ACTION_GATT_CONNECTED")
            addAction("ACTION_GATT_DISCONNECTED")
            addAction("ACTION_CHARACTERISTIC_WRITE_COMPLETE")
            addAction("ACTION_CHARACTERISTIC_WRITE_ERROR")
            addAction("ACTION_BATTERY_LEVEL_CHANGED")
            addAction("ACTION_MOISTURE_DATA_AVAILABLE")
        }
    }
    override fun onInit() {
        Timber.d(" ")
        super.onInit()

        analysisViewModel = ViewModelProvider(
            this,
            ViewModelFactory(ApiHelper(RetrofitBuilder.apiService))
        ).get(AnalysisViewModel::class.java)

        initCamera()
        // A disabled view does not pass touches to its OnTouchListener, so taps cannot capture
        // until the LED is ready.
        findViewById<CameraView>(R.id.camera).isEnabled = false
        findViewById<FocusView>(R.id.cameraFocusView).setCanvassColor(Color.WHITE)

        // Extras must be read before the batch check and initUI, because both depend on
        // currentCMAStep.
        extractIntentExtras()
        // Only STEP_3_PORE_IMPURITY_T_ZONE requests a batch id; other steps use the cloud id
        // already stored on SharedData.analysisBatch.
        if (currentCMAStep == CmaStep.STEP_3_PORE_IMPURITY_T_ZONE) addHeaderBodyParam()
        initUI()

        // The first image's LED write does not start here; it waits for onBleServiceConnected.
        currentCaptureStep = CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE
        updateUI()

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            Timber.d(" ")
            // Reachable only after updateUI enables Next in STEP_3_CAPTURE_COMPLETED. The last
            // step opens the questionnaire; any other step hands the next step's id back to the
            // caller and finishes.
            if (currentCMAStep == CmaStep.lastStep) {
                startActivity(Intent(this@CameraActivity, QuestionnaireActivity::class.java))
                finish()
            } else {
                currentCMAStep = currentCMAStep.nextStep
                Timber.d("currentCMAStep=$currentCMAStep")
                setResult(RESULT_OK, Intent().putExtra(EXTRA_NEXT_CMA_STEP, currentCMAStep.id))
                finish()
            }
        }
    }

    override fun onGetContentViewResource() = R.layout.cma_camera_activity

    private fun extractIntentExtras() {
        Timber.d(" ")
        intent.extras?.apply {
            // A missing extra passes -1 to CmaStep.fromId; with no extras at all the default step
            // is kept.
            currentCMAStep = CmaStep.fromId(getInt(EXTRA_CURRENT_CMA_STEP, -1))
        }
    }

    private fun initUI() {
        Timber.d(" ")
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(currentCMAStep.titleStringId)
        findViewById<TextView>(R.id.txtStep).text = resources.getString(currentCMAStep.stepStringId)
        findViewById<TextView>(R.id.txtInstruction).text = resources.getString(currentCMAStep.instructionStringId)
        // An empty lottieImage selects the static guide image; otherwise the image view is hidden
        // and the animation is shown and played.
        if (currentCMAStep.lottieImage.isEmpty()) {
            findViewById<ImageView>(R.id.imgInstruction).setImageResource(currentCMAStep.guideImageId)
        } else {
            findViewById<ImageView>(R.id.imgInstruction).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lottieInstruction).apply {
                visibility = View.VISIBLE
                setAnimation(currentCMAStep.lottieImage)
            }
            findViewById<LottieAnimationView>(R.id.lottieInstruction).playAnimation()
        }
    }

    /**
     * Thumbnail for the current image; calling it in STEP_3_CAPTURE_COMPLETED throws.
     */
    private fun getCurrentImageView(): ImageView {
        return when (currentCaptureStep) {
            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE -> findViewById<CircleImageView>(R.id.imgFirstCapture)
            CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE -> findViewById<CircleImageView>(R.id.imgSecondCapture)
            else -> throw RuntimeException("Invalid value=$currentCaptureStep")
        }
    }

    /**
     * Reads the slot for the current capture step, so it is valid only during the first two steps
     * and the result depends on when it is called.
     */
    private fun getCurrentImagePath() = imagePathList[currentCaptureStep.ordinal].also {
        Timber.d("return=$it")
    }

    private fun setCurrentImagePath(imagePath: String) {
        Timber.d("imagePath=$imagePath")
        imagePathList[currentCaptureStep.ordinal] = imagePath
    }

    /**
     * The diagnosis type supplies the LED mode, analysis type and captured zone for the current
     * image, and it is also used to name the file and for the upload.
     */
    private fun getCurrentDiagnosisType(): DiagnosisType {
        return when (currentCaptureStep) {
            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE -> currentCMAStep.firstDiagnosisType
            CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE -> currentCMAStep.secondDiagnosisType
            else -> throw RuntimeException("Invalid value=$currentCaptureStep")
        }.also {
            Timber.d("return=$it")
        }
    }

    private fun updateUI() {
        Timber.d("currentCaptureStep=$currentCaptureStep")
        when (currentCaptureStep) {
            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE -> {
                // Both thumbnails reset to gray, and Next stays disabled until both images exist.
                findViewById<Button>(R.id.btnNext).isEnabled = false
                findViewById<CircleImageView>(R.id.imgFirstCapture).setImageDrawable(ColorDrawable(resources.getColor(R.color.lightGray)))
                findViewById<CircleImageView>(R.id.imgSecondCapture).setImageDrawable(ColorDrawable(resources.getColor(R.color.lightGray)))
                if (getCurrentDiagnosisType().analysisType == AnalysisType.SEBUM) {
                    setSebumLottieInstruction()
                }
                Timber.d("Waiting for steps to start at onBleServiceConnected()")
            }
            CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE -> {
                // Writes the second image's LED mode. Capture starts here only if no write is
                // pending; otherwise onReceiveBleWriteComplete continues.
                isWaitingForBleWriteComplete = executeBleWrite(getCurrentDiagnosisType().ledInfo.bleMode)
                if (getCurrentDiagnosisType().analysisType == AnalysisType.SEBUM) {
                    setSebumLottieInstruction()
                }
                if (!isWaitingForBleWriteComplete) {
                    // autoCapture chooses a timed shot through the countdown; otherwise the camera
                    // is enabled for a manual tap.
                    if (currentCMAStep.autoCapture) {
                        startCountdownTimer()
                        Timber.d("Waiting for 2nd image to be taken at onPictureTaken().")
                    } else {
                        findViewById<CameraView>(R.id.camera).isEnabled = true
                        Timber.d("Waiting for user to capture 2nd image at onSingleTapConfirmed().")
                    }
                } else {
                    Timber.d("Waiting for BLE LED to be ready for 1st image at onReceiveBleWriteComplete().")
                }
            }
            CaptureStep.STEP_3_CAPTURE_COMPLETED -> {
                findViewById<CameraView>(R.id.camera).isEnabled = false
                findViewById<Button>(R.id.btnNext).isEnabled = true
                // Turns the LED off; the return value is not kept, and onReceiveBleWriteComplete
                // in this step only logs.
                executeBleWrite(BleMode.MODE_OFF)
                Timber.d("Waiting for user to press Next button.")
            }
        }
    }


    /**
     * Replaces the instruction animation according to the current diagnosis type's zone; any zone
     * other than T_ZONE or U_ZONE throws.
     */
    private fun setSebumLottieInstruction() {
        Timber.d(" ")
        when(getCurrentDiagnosisType().capturedZoneCode) {
            CapturedZoneCode.T_ZONE -> findViewById<LottieAnimationView>(R.id.lottieInstruction).setAnimation("guide_cma_sebum_tzone.json")
            CapturedZoneCode.U_ZONE -> findViewById<LottieAnimationView>(R.id.lottieInstruction).setAnimation("guide_cma_sebum_uzone.json")
            else -> throw RuntimeException("Invalid value=${getCurrentDiagnosisType().capturedZoneCode}")
        }
        findViewById<LottieAnimationView>(R.id.lottieInstruction).playAnimation()

    }

    /**
     * Starting at 3, the handler shows 3, 2, 1 and 0 at 500 ms intervals and triggers capture 500
     * ms after 0, about 2000 ms after this call.
     */
    private fun startCountdownTimer() {
        Timber.d(" ")
        countHandler.sendMessage(Message().apply {
            what = MESSAGE_COUNTDOWN_TIMER
            obj = 3
        })
    }

    private fun initCamera() {
        Timber.d(" ")

        findViewById<CameraView>(R.id.camera).apply {
            setLifecycleOwner(this@CameraActivity)
            zoom = 0.3F
            // Device orientation is used only in landscape. Portrait asks CameraUtil for a size
            // from 1440x1920 at 3:4, and landscape from 1920x1440 at 4:3.
            setUseDeviceOrientation(!isPortrait())
            if (isPortrait()) {
                setPictureSize(CameraUtil.getOptimalPictureSize(1440, 1920, AspectRatio.of(3, 4)))
            } else {
                setPictureSize(CameraUtil.getOptimalPictureSize(1920, 1440, AspectRatio.of(4, 3)))
            }

            addCameraListener(object : CameraListener() {
                override fun onPictureTaken(pictureResult: PictureResult) {
                    Timber.d(" ")
                    super.onPictureTaken(pictureResult)

                    // The ratio is only logged.
                    val ratio = AspectRatio.of(pictureResult.size)
                    Timber.d("pictureResult size: ${pictureResult.size}, ratio: ${ratio}")
                    // A new path is generated from the current diagnosis type and stored before
                    // toFile writes to it, and processImage runs only after the file is written.
                    Handler().post {
                        setCurrentImagePath(FileNameGenerator(getCurrentDiagnosisType()).imageFilePath)
                        pictureResult.toFile(File(getCurrentImagePath())) {
                            processImage(contentResolver)
                        }
                    }
                }
            })
        }
        findViewById<CameraView>(R.id.camera).apply {
            setOnTouchListener(object : View.OnTouchListener {
                // Every touch goes to the detector and is consumed. Only a confirmed single tap
                // captures, and it disables the camera first so further taps are ignored until a
                // later step enables it again.
                private val gestureDetector: GestureDetector = GestureDetector(this@CameraActivity, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        Timber.d(" ")
                        findViewById<CameraView>(R.id.camera).isEnabled = false
                        takePicture()
                        Timber.d("Waiting for 1st image to be taken at onPictureTaken().")
                        return super.onSingleTapConfirmed(e)
                    }
                })

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    gestureDetector.onTouchEvent(event)
                    return true
                }
            })
        }
    }

    /**
     * Order matters: cropping replaces the saved file before display and upload read it.
     * prepareNextStep is queued after displayImage, and requestCMAAnalysis runs before
     * prepareNextStep is queued, so both still see the current capture step. A cloudId of -1 or 0
     * skips the upload.
     */
    private fun processImage(contentResolver: ContentResolver) {
        Timber.d(" ")
        cropImage()
        runOnUiThread {
            displayImage()
        }
        // Cloud analysis is only requested when a batch id was set. The error path stores -1, so it
        // skips upload.
        if (SharedData.analysisBatch.cloudId > 0) {
            requestCMAAnalysis()
        }
        runOnUiThread { prepareNextStep() }

    }

    private fun cropImage() {
        Timber.d(" ")
        // For a saved path p, the routine writes p + ".cropped.jpg", and the copy back with
        // overwrite makes every later reader of p get the cropped image.
        val croppedImagePath = getCurrentImagePath() + ".cropped.jpg"
        CMAJNIImageProCW().getSkinROIJni(getCurrentImagePath(),croppedImagePath,0.0114583,15.0)
        File(croppedImagePath).copyTo(File(getCurrentImagePath()), overwrite = true)
    }

    private fun displayImage() {
        Timber.d(" ")
        // Memory and disk caches are skipped, so the thumbnail is decoded from the file's current,
        // cropped contents.
        Glide.with(applicationContext)
            .load(getCurrentImagePath())
            .apply(RequestOptions.skipMemoryCacheOf(true))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            .into(getCurrentImageView())
    }


    private fun requestCMAAnalysis() {
        Timber.d(" ")
        // A new manager is created for each image and uses the shared CloudAnalysisCallback; the
        // current diagnosis type, cropped image path and stored token are sent.
        CloudAnalysisManager().apply {
            setCallback(CloudAnalysisCallback)
            requestCmaSkinAnalysis(getCurrentDiagnosisType(), getCurrentImagePath(), token)
        }
    }

    private fun prepareNextStep() {
        Timber.d(" ")
        // Moves from the first image to the second, or from the second to completed; updateUI then
        // starts the LED and capture for the new step.
        currentCaptureStep = currentCaptureStep.getNextStep()
        updateUI()
    }

    /**
     * Entry point for the first image: the first diagnosis type's LED mode is written once the BLE
     * service is up, and the camera is enabled at once if no write is pending.
     */
    override fun onBleServiceConnected() {
        Timber.d(" ")
        isWaitingForBleWriteComplete = executeBleWrite(getCurrentDiagnosisType().ledInfo.bleMode)
        if (!isWaitingForBleWriteComplete) {
            findViewById<CameraView>(R.id.camera).isEnabled = true
            Timber.d("Waiting for user to capture 1st image at onSingleTapConfirmed().")
        } else {
            Timber.d("Waiting for BLE LED to be ready for 1st image at onReceiveBleWriteComplete().")
        }
    }

    /**
     * Resumes whichever step was waiting on the LED write: step 1 enables tapping, step 2 starts
     * the countdown or enables tapping, and step 3 needs nothing.
     */
    override fun onReceiveBleWriteComplete() {
        Timber.d("currentCaptureStep=$currentCaptureStep")
        isWaitingForBleWriteComplete = false
        when (currentCaptureStep) {
            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE -> {
                // Enable camera for the user to capture first image
                findViewById<CameraView>(R.id.camera).isEnabled = true
                Timber.d("Waiting for user to capture 1st image at onSingleTapConfirmed().")
            }
            CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE -> {
                // LED for the second image turned on in updateUI()
                if (currentCMAStep.autoCapture) {
                    startCountdownTimer()
                    Timber.d("Waiting for 2nd image to be taken at onPictureTaken().")
                } else {
                    // Enable camera for the user to capture second image
                    findViewById<CameraView>(R.id.camera).isEnabled = true
                    Timber.d("Waiting for user to capture 2nd image at onSingleTapConfirmed().")
                }
            }
            CaptureStep.STEP_3_CAPTURE_COMPLETED -> {
                Timber.d("LED now turned off.")
                // Turned off LED in updateUI()
            }
        }
    }

    override fun onStop() {
        Timber.d(" ")
        findViewById<CameraView>(R.id.camera).close()
        super.onStop()
    }

    override fun onDestroy() {
        Timber.d(" ")
        // Drops pending countdown ticks and capture triggers, so takePicture is not called after
        // the activity is destroyed.
        countHandler.removeCallbacksAndMessages(null)
        findViewById<CameraView>(R.id.camera).close()
        super.onDestroy()
    }

    @SuppressLint("HandlerLeak")
    var countHandler: Handler = object : Handler() {
        @SuppressLint("CheckResult", "SetTextI18n")
        override fun handleMessage(msg: Message) {
            Timber.d("msg.what=${msg.what}")
            when (msg.what) {
                MESSAGE_COUNTDOWN_TIMER -> {
                    // The digit in obj also indexes numberImageList.
                    val i = msg.obj as Int
                    findViewById<ImageView>(R.id.imgCountdown).apply {
                        visibility = View.VISIBLE
                        setBackgroundResource(numberImageList[i])
                        startAnimation(AnimationUtils.loadAnimation(this@CameraActivity, R.anim.intro_fade_in_out))
                    }
                    // For example, 1 schedules 0 after 500 ms, and 0 hides the digit and schedules
                    // MESSAGE_CAPTURE_IMAGE 500 ms later.
                    if (i - 1 >= 0) {
                        val message = Message()
                        message.what = MESSAGE_COUNTDOWN_TIMER
                        message.obj = i - 1
                        sendMessageDelayed(message, 500)
                    } else {
                        findViewById<ImageView>(R.id.imgCountdown).apply {
                            visibility = View.GONE
                            clearAnimation()
                        }
                        sendEmptyMessageDelayed(MESSAGE_CAPTURE_IMAGE, 500)
                    }
                }
                MESSAGE_CAPTURE_IMAGE -> {
                    // Calls takePicture directly, so it works even while the view is disabled for
                    // touches; onPictureTaken carries on from here.
                    findViewById<CameraView>(R.id.camera).takePicture()
                    // Waiting for camera.onPictureTaken() to be called
                }
            }
        }
    }
}
