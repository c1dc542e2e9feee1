/*
 * Runs the camera screen that takes the front photo for full facial analysis, with a
 * face-detection auto capture and an approve-or-retake step. Each preview frame goes through the
 * frame processor to detectFace. When the face lies inside the guide area, a countdown dialog
 * shows and a delayed handler message takes the picture. onPictureTaken saves the picture to the
 * current step's path and switches to the approval layout. OK crops landscape pictures, records
 * the batch, starts the cloud requests on the first step and then advances the step. Retake
 * returns to capture mode.
 */
package com.dratavo.code.ffaanalysis

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cloud.CloudAnalysisManager
import com.dratavo.code.cmaanalysis.CmaActivity
import com.dratavo.code.cndpanalysis.CameraActivity as CndpCameraActivity
import com.dratavo.code.extensions.setSafeOnClickListener
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.models.Status
import com.dratavo.code.models.ViewModelFactory
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.CameraUtil
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.jniimagepro.FFAmasking.JNIFFAMaskingImageProCW
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions
import com.google.firebase.ml.vision.face.FirebaseVisionFaceLandmark
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.frame.Frame
import com.otaliastudios.cameraview.frame.FrameProcessor
import com.otaliastudios.cameraview.size.AspectRatio
import kotlinx.android.synthetic.main.ffa_camera_activity.*
import timber.log.Timber
import java.io.File

class CameraActivity : NetworkConnectionActivity() {
    /**
     * Scale from the upright detector image to camera view pixels, recomputed whenever detectFace
     * finds a face.
     */
    private var cameraPreviewScaleX: Float = 0f
    private var cameraPreviewScaleY: Float = 0f
    private var faceDetected: Boolean = false
    /**
     * True while a countdown is pending, so later frames with a face do not post another capture
     * message.
     */
    private var captureStarted: Boolean = false
    /**
     * Minimum distance in view pixels between each ear and its eye. It starts at 50 and is set to
     * 100 by setupUi on the first step.
     */
    private var mark: Int = 50
    private lateinit var analysisViewModel: AnalysisViewModel

    /**
     * Set in the initializer so the base activity sees these flags before any of its lifecycle
     * callbacks run.
     */
    init {
        isCndpWifiActivity = true
        forceLockedOrientation = false
    }

    /**
     * All landmarks are needed because detectFace reads both eyes, both ears and the bottom of the
     * mouth.
     */
    private val options = FirebaseVisionFaceDetectorOptions.Builder()
        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.ACCURATE)
        .setLandmarkMode(FirebaseVisionFaceDetectorOptions.ALL_LANDMARKS)
        .setClassificationMode(FirebaseVisionFaceDetectorOptions.NO_CLASSIFICATIONS)
        .enableTracking()
        .build()

    /**
     * One detector built from these options serves every frame.
     */
    private val detector = FirebaseVision.getInstance()
        .getVisionFaceDetector(options)

    /**
     * The step's ordinal indexes imagePathList and foregroundImageList, so ordinal 0 is the front
     * entry.
     */
    private var currentCaptureStep: CaptureStep = CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE
    /**
     * Three placeholders keep the front, left and right indexes valid until onInit fills in the
     * real paths.
     */
    private var imagePathList: ArrayList<String> = arrayListOf("", "", "")
    private var foregroundImageList: ArrayList<Int> = arrayListOf(
        R.drawable.ffa_guideline_front,
        R.drawable.ffa_guideline_left,
        R.drawable.ffa_guildeline_right
    )

    /**
     * Read once when the activity is built, then used for both the bearer header and the cloud
     * analysis request.
     */
    private var token: String = SharedPref.token

    private var paramHeader = HashMap<String, Any>()

    /**
     * STEP_1 resolves to the front path. The picture file, the crop and the debug overwrite all
     * use this path.
     */
    private val currentImagePath: String
        get() {
            val ret = imagePathList[currentCaptureStep.ordinal]
            Timber.d("return=${ret}")
            return ret
        }

    private val currentForegroundImage: Int
        get() {
            val ret = foregroundImageList[currentCaptureStep.ordinal]
            Timber.d("return=${ret}")
            return ret
        }

    /**
     * Any exception from one frame's detection is logged and dropped, so the processor keeps
     * handling later frames.
     */
    private val frameProcessor: FrameProcessor = FrameProcessor { frame ->
        try {
            detectFace(frame)

        } catch (e: Exception) {
            Timber.d("Error on Face Detection : $e")

        }
    }

    /**
     * Built by setCountDown in onResume. It must exist before detectFace or hideCountdownDialog
     * touches it.
     */
    private lateinit var countDown: Dialog

    /**
     * Message 0 is the auto-capture trigger that detectFace posts with a 3000 ms delay. A Handler
     * built without a looper uses the looper of the thread that creates the activity.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object: Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                camera.takePicture()
                hideCountdownDialog()

                Timber.d("Waiting for image to be taken at onPictureTaken().")
            }
        }
    }


    override fun onGetContentViewResource(): Int {
        return R.layout.ffa_camera_activity
    }

    /**
     * The batch record is created here and filled on OK. Resetting the shared callback's status
     * keeps results from an earlier analysis from carrying over.
     */
    override fun onInit() {
        Timber.d(" ")

        super.onInit()

        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.full_facial_analysis)

        analysisViewModel = ViewModelProvider(this, ViewModelFactory(ApiHelper(RetrofitBuilder.apiService))).get(
            AnalysisViewModel::class.java)

        analysisViewModel.createAnalysisBatch()

        CloudAnalysisCallback.resetStatus()

        // Same front, left, right order as foregroundImageList.
        imagePathList = arrayListOf(
            FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT),
            FileNameGenerator().getFFAImageFilePath(FacialAngle.LEFT),
            FileNameGenerator().getFFAImageFilePath(FacialAngle.RIGHT))


    }

    /**
     * Each resume reapplies the listeners and camera setup and returns to capture mode for the
     * current step. A picture waiting for approval therefore goes back to the live preview.
     */
    override fun onResume() {
        super.onResume()

        setupButtonListeners()

        initCamera()
        setupUi()

        setCountDown()
    }

    /**
     * A new dialog is built on every resume. It is not cancelable, so the back key cannot dismiss
     * a running countdown.
     */
    private fun setCountDown() {
        countDown = Dialog(this)
        val view = layoutInflater.inflate(R.layout.countdown_dialog, null)
        countDown.setContentView(view)
        if (countDown.window != null) {
            countDown.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        countDown.setCancelable(false)
    }

    private fun setupButtonListeners() {
        // A manual press cancels any pending auto capture first, so only one picture is taken.
        btnCapture.setSafeOnClickListener {

            btnCapture.isEnabled = false

            cancelAutoCapture()

            camera.takePicture()

            Timber.d("Waiting for image to be taken at onPictureTaken().")
        }

        btnOk.setSafeOnClickListener {

            // In landscape, the saved picture is cropped in place before anything reads it.
            if(!isPortrait()){
                cropImage()
            }

            // In debug mode the front file is replaced first, so the batch and the cloud request
            // use the replaced image.
            if (currentCaptureStep == CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE) {
                overwriteFrontImage()

                SharedData.analysisBatch.customerId = SharedPref.loggedInCustomerId
                SharedData.analysisBatch.frontImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT)
                SharedData.analysisBatch.leftImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.LEFT)
                SharedData.analysisBatch.rightImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.RIGHT)
                analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)

                startPreAnalysis()
            }

            // Runs on every OK. From STEP_1 this reaches STEP_4_CAPTURE_COMPLETED and leaves the
            // screen.
            prepareNextStep()
        }

        btnRetake.setSafeOnClickListener {

            setupUi()
        }
    }

    private fun prepareNextStep() {
        Timber.d("appMode=" + SharedData.appMode)

        currentCaptureStep = currentCaptureStep.nextStep

        // The inner when is an expression, so it lists every AppMode to produce an intent.
        when (currentCaptureStep) {
            CaptureStep.STEP_4_CAPTURE_COMPLETED -> {
                val intent = when(SharedData.appMode) {
                    AppMode.CMA -> {
                        CmaActivity.initialize()
                        Intent(this, CmaActivity::class.java)
                    }
                    AppMode.FREE, AppMode.WAYSKIN -> Intent(this, QuestionnaireActivity::class.java)
                    AppMode.CNDP -> Intent(this, CndpCameraActivity::class.java)
                }

                startActivity(intent)
                // Finishing removes this screen from the back stack once the next one starts.
                finish()
            }
            else -> {
                setupUi()
            }
        }
    }

    private fun setupUi() {

        Timber.d("currentCaptureStep=${currentCaptureStep}")

        // Clearing the flag lets the next detected face start a fresh countdown.
        captureStarted = false

        setupLayout(true)

        when (currentCaptureStep) {

            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE -> {
                mark = 100
                Timber.d("Waiting for user to press OK or Reset button.")
            }
            else -> {
            }
        }
    }

    /**
     * true opens the camera, shows the guide overlay and capture button, and adds the frame
     * processor. false closes the camera and shows the OK and Retake buttons.
     */
    private fun setupLayout(isCaptureMode: Boolean) {
        Timber.d(" ")

        if (isCaptureMode) {
            // enable Capture button
            btnCapture.isEnabled = true

            //camera opened
            camera.open()

            // change Capture ImageView
            imageView.setBackgroundResource(currentForegroundImage)

            // enable Capture Button Layout
            layoutCaptureButton.visibility = View.VISIBLE

            // disable Approval Button Layout
            layoutApproveButtons.visibility = View.GONE

            captureStarted = false

            // Matched by removeFrameProcessor in onPictureTaken, so detection stops while a
            // picture is saved and reviewed.
            camera.addFrameProcessor(frameProcessor)

        } else {
            //camera closed
            camera.close()

            // remove Capture ImageView
            imageView.setBackgroundResource(android.R.color.transparent)

            // disable Capture Button Layout
            layoutCaptureButton.visibility = View.GONE

            // enable Approval Button Layout
            layoutApproveButtons.visibility = View.VISIBLE

        }

    }

    /*
     Camera initialization.
   */
    private fun initCamera() {
        // Device orientation is applied only in landscape. The requested picture size is 1440x1920
        // (3:4) in portrait and 1920x1440 (4:3) in landscape.
        Timber.d("isPortrait=${isPortrait()}")

        camera.setLifecycleOwner(this)
        camera.setUseDeviceOrientation(!isPortrait())

        if(isPortrait()){
            camera.setPictureSize(CameraUtil.getOptimalPictureSize(1440, 1920, AspectRatio.of(3,4)))
        }else{
            camera.setPictureSize(CameraUtil.getOptimalPictureSize(1920, 1440, AspectRatio.of(4,3)))
        }

        // initCamera runs on every resume: the listener of the last one goes first, so each
        // picture is saved once.
        camera.clearCameraListeners()
        camera.addCameraListener(object : CameraListener() {
            override fun onCameraOpened(options: CameraOptions) {
                super.onCameraOpened(options)

            }

            override fun onPictureTaken(pictureResult: PictureResult) {
                Timber.d(" ")

                super.onPictureTaken(pictureResult)

                // The ratio is only logged.
                var ratio = AspectRatio.of(pictureResult.size)
                Timber.d("pictureResult size: " + pictureResult.size + ", ratio: " + ratio)

                // Posting defers the processor removal and the save until this callback has
                // returned.
                Handler().post {
                    camera.removeFrameProcessor(frameProcessor)

                    // toFile writes the file asynchronously. Its callback switches to approval
                    // mode on the UI thread.
                    pictureResult.toFile(File(currentImagePath)) { file ->
                        Timber.d("Image Captured")

                        runOnUiThread {
                            setupLayout(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * The native crop writes next to the source, for example front.jpg to front.jpg.cropped.jpg.
     * The copy back puts the cropped image at the original path.
     */
    private fun cropImage(){
        Timber.d(" ")

        val cropFullImagePath = "$currentImagePath.cropped.jpg"

        val contImage = JNIFFAMaskingImageProCW()
        contImage.FFACropWideJni(currentImagePath, cropFullImagePath)

        val fullImgFile = File(cropFullImagePath)
        fullImgFile.copyTo(File(currentImagePath), overwrite = true)
    }

    /**
     * In debug mode a fixed image replaces the captured front picture, so the analysis gets a
     * known input.
     */
    private fun overwriteFrontImage() {
        Timber.d(" ")

        if (SharedPref.debugMode) {
            Timber.d("DEBUG_FFA_IMAGE_PATH=${Constants.DEBUG_FFA_FRONT_IMAGE_PATH}, frontImagePath=$currentImagePath")

            val srcFile = File(Constants.DEBUG_FFA_FRONT_IMAGE_PATH)
            srcFile.copyTo(File(currentImagePath), overwrite = true)
        }
    }

    /**
     * In CNDP device mode no batch id or cloud analysis is requested.
     */
    private fun startPreAnalysis() {
        Timber.d(" ")

        if (!SharedData.isCndpDeviceMode) {
            addHeaderBodyParam()
        }
    }


    private fun addHeaderBodyParam() {
        // A fresh map each time, holding only the bearer token header.
        paramHeader = HashMap<String, Any>()
        paramHeader["Authorization"] = "Bearer " + token

        requestAnalysisBatchId()
    }


    private fun requestAnalysisBatchId() {
        Timber.d(" ")
        // The observer is not bound to the lifecycle, so results still arrive after
        // prepareNextStep has finished this activity.
        analysisViewModel.getBatchId(paramHeader, SharedData.customer.crmId).observeForever {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // An answer without a batch id comes as an error, so the reads below
                        // find one.
                        Timber.d("testgetbatchid = ${it.data?.body()?.body?.batch_id}")


                        // The id is stored in SharedData and on the batch before
                        // requestFfaAnalysis runs.
                        SharedData.ffaBatchId = it.data!!.body()!!.body.batch_id

                        SharedData.analysisBatch.cloudId = it.data!!.body()!!.body.batch_id
                        analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)

                        requestFfaAnalysis()
                    }
                    Status.ERROR -> {
                        // On failure the batch is stored without a cloud id (-1) before the error
                        // dialog is shown, and the face analysis counts as failed.
                        SharedData.analysisBatch.cloudId = -1
                        CloudAnalysisCallback.updateStatus(DiagnosisType.FFA_PORE, true)
                        analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)

                        showErrorCodeDialog(it.message)
                    }
                    Status.LOADING -> {
                        Timber.d("testgetbatchid_loading = $it")
                    }
                }

            }
        }
    }

    private fun requestFfaAnalysis() {
        Timber.d(" ")

        if (!SharedData.isCndpDeviceMode) {
            // The shared CloudAnalysisCallback object receives the results. Its status was reset
            // in onInit.
            val cloudManager = CloudAnalysisManager()
            cloudManager.setCallback(CloudAnalysisCallback)
            cloudManager.requestFfaAnalysis(token)
        }
    }

    override fun onPause() {
        Timber.d(" ")

        // A countdown running when the screen leaves is dropped with its dialog. onResume starts
        // capture mode again, and the next face in the overlay starts a new countdown.
        cancelAutoCapture()

        super.onPause()
    }

    override fun onStop() {
        Timber.d(" ")

        // Closed in both onStop and onDestroy. The camera is also bound to this activity as
        // lifecycle owner.
        camera.close()

        super.onStop()
    }

    override fun onDestroy() {
        Timber.d(" ")

        camera.close()

        super.onDestroy()
    }

    /**
     * Only two steps exist. STEP_1's nextStep is STEP_4, and STEP_4's nextStep asks for ordinal 2
     * and throws. prepareNextStep leaves the screen on STEP_4 before that can happen.
     */
    private enum class CaptureStep {
        STEP_1_CAPTURE_FIRST_IMAGE, //front
        STEP_4_CAPTURE_COMPLETED;

        val nextStep: CaptureStep
            get() {
                val ret = fromOrdinal(ordinal + 1)
                Timber.d("return=${ret}")
                return ret
            }

        companion object {

            /**
             * A linear search over the values. Any ordinal outside 0..1 throws.
             */
            fun fromOrdinal(ordinal: Int): CaptureStep {
                return values().firstOrNull { it.ordinal == ordinal }
                    ?: throw RuntimeException("Invalid ordinal=${ordinal}")
            }
        }
    }

    //detect face处理
    private fun detectFace(frame: Frame) {
        // Frame rotation in degrees divided by 90 gives the detector's rotation index. For
        // example, 270 becomes 3.
        val previewFrame = FirebaseVisionImageMetadata
            .Builder()
            .setFormat(frame.format)
            .setWidth(frame.size.width)
            .setHeight(frame.size.height)
            .setRotation(frame.rotation / 90)
            .build()

        // At 90 or 270 degrees the upright image swaps sides. A 640x480 frame at 90 degrees gives
        // width 480 and height 640.
        val invert = (frame.rotation == 90 || frame.rotation == 270)
        val width = if (invert) frame.size.height else frame.size.width
        val height = if (invert) frame.size.width else frame.size.height
        val previewImage = FirebaseVisionImage.fromByteArray(frame.getData(), previewFrame)

        // Tasks.await blocks the frame thread until detection finishes. The success listener,
        // added without an executor, runs on the main thread, which lets it change views.
        Tasks.await(detector.detectInImage(previewImage)
            .addOnSuccessListener{
                if (it.size > 0) {
                    // Only the first detected face is checked.
                    val face = it[0]

                    // For example, a 1080-pixel-wide view over a 480-wide image gives a scale of
                    // 2.25.
                    cameraPreviewScaleX = camera.width.toFloat() / (width)
                    cameraPreviewScaleY = camera.height.toFloat() / (height)

                    val leftEye = landmarkToViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.LEFT_EYE), width)
                    val rightEye = landmarkToViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.RIGHT_EYE), width)
                    val leftEar = landmarkToViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.LEFT_EAR), width)
                    val rightEar = landmarkToViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.RIGHT_EAR), width)
                    val mouth = landmarkToViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.MOUTH_BOTTOM), width)

                    // The face must sit in the middle half of the overlay. On a 1080x1440 view,
                    // the left ear x must be at least 270, the right ear x at most 810, and the
                    // mouth y at most 1080. The left eye x must also be at least mark below the
                    // left ear x, and the right eye x at least mark above the right ear x.
                    if (currentCaptureStep == CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE) {
                        if (leftEar[0]<imageView.width/4 || leftEar[1]<imageView.height/4 || rightEar[0]>imageView.width*3/4 ||
                            rightEar[1]>imageView.height*3/4 || mouth[1]>imageView.height*3/4 || leftEar[0]-mark < leftEye[0] || rightEar[0]+mark > rightEye[0])
                        {
                            cancelCapture()
                            return@addOnSuccessListener
                        }

                    }


                    faceDetected = true

                    // The countdown starts once per capture attempt. Message 0 takes the picture
                    // 3000 ms later unless cancelCapture or cancelAutoCapture removes it.
                    if (!captureStarted){
                        btnCapture.isEnabled = false
                        countDown.show()

                        captureStarted = true
                        handler.sendEmptyMessageDelayed(0, 3000)
                    }
                }
                else{
                    cancelCapture()
                }

            })


    }

    /**
     * Mirrors x across the image width, then scales to view pixels. For example, width 480, x 100
     * and scale 2.25 give 855. The landmark and its position must be present.
     */
    private fun landmarkToViewPoint(landmark: FirebaseVisionFaceLandmark?, width: Int): Array<Float> {
        val to = Array(2){0f}
        val landX = (width - landmark!!.position!!.x)
        val landY = landmark.position!!.y
        to[0] = landX * cameraPreviewScaleX
        to[1] = landY * cameraPreviewScaleY
        return to
    }

    /**
     * Used when no face is found or the face leaves the guide. It re-enables manual capture and
     * allows a new countdown.
     */
    private fun cancelCapture() {
        faceDetected = false
        btnCapture.isEnabled = true
        cancelAutoCapture()
        captureStarted = false
    }

    private fun cancelAutoCapture() {
        hideCountdownDialog()
        // A null token removes every pending message, including a queued capture.
        handler.removeCallbacksAndMessages(null)
    }

    private fun hideCountdownDialog() {
        Timber.d("isShowing=${countDown.isShowing}")

        // The dialog is not dismissed once the activity is finishing.
        if (!isFinishing) {
            if (countDown.isShowing) {
                countDown.dismiss()
            }
        }
    }
}
