/*
 * Runs guided capture on a CNDP camera device: for each CndpStep it takes one image per diagnosis
 * type, then, after the last step, hands over to cloud analysis and the questionnaire.
 * JStreamPlayer callbacks drive the flow: onConnected sets the camera mode, a device button press
 * or the countdown handler requests a snapshot, and PathSnapshotTask saves and shows it and
 * advances currentCaptureStep. CaptureStep.STEP_5 is the review state, where the user picks Retake
 * or Next. In AP mode the batch id is fetched at start and each image is analysed once saved;
 * otherwise all analyses are sent together at the end.
 */
package com.dratavo.code.cndpanalysis

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultViewModel
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cloud.CloudAnalysisManager
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.ffaanalysis.QuestionnaireActivity
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.CapturedZoneCode
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.Status
import com.dratavo.code.models.ViewModelFactory
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.skin.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.skin.cloud.RequestCloudAnalysisParam
import com.dratavo.sdk.skin.image.CWImage
import com.dratavo.sdk.util.DratavoBatchAPI
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.ti.sdk.android.JStreamPlayer
import kotlinx.android.synthetic.main.cndp_camera_activity.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.opencv.android.OpenCVLoader
import timber.log.Timber
import java.io.File

class CameraActivity : NetworkConnectionActivity(), JStreamPlayer.JStreamCallback {

    private lateinit var analysisViewModel: AnalysisViewModel
    private lateinit var resultViewModel: ResultViewModel
    private lateinit var dratavoBatch: DratavoBatchAPI

    /**
     * Set once Next is pressed on the last CndpStep. From then on the network callbacks below
     * route into processPostCapture; before that they do nothing in this class.
     */
    private var isCaptureComplete = false
    /**
     * True from requestSnapshot until PathSnapshotTask has handled a successful snapshot. While it
     * is true, a manual capture press is ignored. It is internal so the task can clear it.
     */
    internal var isSnapshotInProgress = false
    private var currentCndpStep = CndpStep.firstStep
    /**
     * STEP_1 to STEP_4 select diagnosisType1 to diagnosisType4 of currentCndpStep and the matching
     * thumbnail. STEP_5 is the review state, where currentDiagnosisType and currentImageView
     * throw.
     */
    private var currentCaptureStep = CaptureStep.firstStep
    /**
     * Read once when the activity is constructed; addHeaderBodyParam and requestFfaAnalysis use
     * this copy.
     */
    private var token = SharedPref.token
    /**
     * Guards the post-capture work so that repeated network callbacks send no duplicate requests:
     * device mode only starts from NOT_STARTED or FAILED, and AP mode from any state but
     * COMPLETED.
     */
    private var analysisRequestState = AnalysisRequestState.NOT_STARTED
    private var paramHeader = HashMap<String, Any>()
    /**
     * Indexed by the countdown value carried in the handler message, so the digit shown is the
     * number being counted.
     */
    private val numberImageList = intArrayOf(
        R.drawable.number_0,
        R.drawable.number_1,
        R.drawable.number_2,
        R.drawable.number_3,
        R.drawable.number_4,
        R.drawable.number_5
    )

    init {
        // Runs in the constructor, so the flag is set before any lifecycle callback of the
        // activity.
        isCndpWifiActivity = true
    }

    override fun onInit() {
        Timber.d(" ")
        super.onInit()

        // Must run before requestCndpAnalysis, which reaches this singleton through getInstance.
        CWCloudAnalysisAPI.getInstance().initialize(this, Constants.APP_ID)
        CWCloudAnalysisAPI.getInstance().setServer(CWCloudAnalysisAPI.ServerType.PRODUCTION_EUR)
        CWCloudAnalysisAPI.getInstance().setMasking(false)

        analysisViewModel = ViewModelProvider(
            this,
            ViewModelFactory(ApiHelper(RetrofitBuilder.apiService))
        ).get(AnalysisViewModel::class.java)

        dratavoBatch = DratavoBatchAPI.getInstance()
        // The batch API is bound to the logged-in account here; requestBatchID depends on this
        // initialisation.
        dratavoBatch.initialize(applicationContext, dratavoLoginApi.accountID, ServerType.EUROPE)

        resultViewModel = ViewModelProvider(
            this,
            ViewModelFactory(ApiHelper(RetrofitBuilder.apiService))
        ).get(ResultViewModel::class.java)

        // After FFA the batch holds its front image: its results stay in that batch.
        if (SharedData.analysisBatch.frontImagePath.isEmpty()) {
            // Otherwise a new local batch is created and the status kept by CloudAnalysisCallback
            // is reset.
            analysisViewModel.createAnalysisBatch()
            CloudAnalysisCallback.resetStatus()
        }

        cameraFocusView.setCanvassColor(
            ContextCompat.getColor(
                this,
                R.color.layoutActivityBackground
            )
        )

        CloudAnalysisCallback.skipSebumAnalysis()

        // Skipping leaves the sebum step without captures: its analysis is marked skipped and the
        // flow moves on to the next CndpStep.
        btnSkip.setOnClickListener {
            CloudAnalysisCallback.skipSebumAnalysis()
            prepareNextCndpStep()
        }

        btnRetake.setOnClickListener {
            resetStep()
        }

        btnNext.setOnClickListener {
            onNextButtonClick()
        }

        // The completion text, shown only in the review state, works as a second Next button.
        txtStepComplete.setOnClickListener {
            onNextButtonClick()
        }

        // In AP mode the batch id must exist before capture, because each image is sent for
        // analysis as soon as it is saved.
        if (SharedData.isCndpApMode) {
            GlobalScope.async {
                requestBatchID()
            }
        }

        initCurrentCndpStep()
        // In device mode onConnected hides this dialog. In AP mode it stays up until the batch id
        // has been received.
        showLoadingDialog(true)
    }

    /**
     * Starts a CndpStep from its first capture and clears the pending-snapshot flag and the
     * analysis request state.
     */
    private fun initCurrentCndpStep() {
        currentCaptureStep = CaptureStep.firstStep
        isSnapshotInProgress = false
        analysisRequestState = AnalysisRequestState.NOT_STARTED
        initUiForCurrentCndpStep()
        updateUiForCurrentCaptureStep()
    }

    /**
     * Both buttons are disabled first so a second tap cannot start the post-capture work twice;
     * processPostCapture or an error path re-enables Next.
     */
    private fun onNextButtonClick() {
        Timber.d("currentCndpStep=$currentCndpStep, currentCaptureStep=$currentCaptureStep, mustUseCndpWifi=${mustUseCndpWifi}")
        btnRetake.isEnabled = false
        btnNext.isEnabled = false
        // After the last CndpStep the device Wi-Fi is no longer needed and the device battery
        // display is cleared. If the internet is already reachable, post-capture starts now.
        // Otherwise connectToNetwork is started, and processPostCapture later runs from
        // onInternetDetected, onInternetNotDetected or onConnectionSetupIncomplete.
        if (currentCndpStep.isLastStep()) {
            isCaptureComplete = true
            mustUseCndpWifi = false
            updateWifiIcon()
            updateDeviceBatteryLevel(0)
            if (isConnected()) {
                processPostCapture(true)
            } else {
                connectToNetwork()
            }
        } else {
            prepareNextCndpStep()
        }
    }

    override fun onInternetDetected() {
        super.onInternetDetected()
        Timber.d("isCaptureComplete=$isCaptureComplete")
        if (isCaptureComplete) {
            processPostCapture(true)
        }
    }

    /**
     * No internet after leaving the device Wi-Fi: Next is re-enabled so the user can try again.
     */
    override fun onInternetNotDetected() {
        super.onInternetNotDetected()
        Timber.d("isCaptureComplete=$isCaptureComplete")
        if (isCaptureComplete) {
            processPostCapture(false)
        }
    }

    /**
     * An unfinished connection setup is handled like having no internet.
     */
    override fun onConnectionSetupIncomplete() {
        Timber.d("isCaptureComplete=$isCaptureComplete")
        if (isCaptureComplete) {
            processPostCapture(false)
        }
    }

    /**
     * shouldContinue tells whether the internet is reachable. In AP mode the analyses were already
     * sent per image, so only the questionnaire remains. In device mode the batch request starts
     * here. When the internet is not reachable, Next is re-enabled for another try. Example:
     * device mode, state STARTED, internet detected again: neither branch runs, so nothing is
     * repeated.
     */
    private fun processPostCapture(shouldContinue: Boolean) {
        Timber.d("analysisRequestState=$analysisRequestState")
        if (SharedData.isCndpApMode) {
            if (analysisRequestState.isNotCompleted()) {
                if (shouldContinue) {
                    enableNextButton(false)
                    showQuestionnaireActivity()
                } else {
                    enableNextButton(true)
                }
            }
        } else {
            if (analysisRequestState.isNotStartedOrFailed()) {
                if (shouldContinue) {
                    enableNextButton(false)
                    requestCndpAnalysisAsBatch()
                } else {
                    enableNextButton(true)
                }
            }
        }
    }

    private fun enableNextButton(enable: Boolean) {
        Timber.d("enable=$enable")
        // Posted to the UI thread so callers on any thread can use it.
        runOnUiThread {
            btnNext.isEnabled = enable
        }
    }

    override fun onCloudSensitivityComplete() {
        Timber.d("currentCndpStep=$currentCndpStep")
    }

    private val hasSecondDiagnosis: Boolean
        get () {
            val value = currentCndpStep.diagnosisType2 != DiagnosisType.NONE
            Timber.d("return=$value")
            return value
        }

    private val hasThirdDiagnosis: Boolean
        get () {
            val value = currentCndpStep.diagnosisType3 != DiagnosisType.NONE
            Timber.d("return=$value")
            return value
        }

    private val hasFourthDiagnosis: Boolean
        get () {
            val value = currentCndpStep.diagnosisType4 != DiagnosisType.NONE
            Timber.d("return=$value")
            return value
        }

    private fun initUiForCurrentCndpStep() {
        Timber.d(" ")
        txtTitle.text = resources.getString(currentCndpStep.titleStringId)
        txtStep.text = resources.getString(currentCndpStep.stepStringId)
        txtInstruction.text = resources.getString(currentCndpStep.instructionStringId)
        // A step with a Lottie file shows the animation instead of the still guide image.
        if (currentCndpStep.lottieFileName.isEmpty()) {
            imgInstruction.setImageResource(currentCndpStep.guideImageId)
        } else {
            imgInstruction.visibility = View.GONE
            lottieInstruction.visibility = View.VISIBLE
            lottieInstruction.setAnimation(currentCndpStep.lottieFileName)
            lottieInstruction.playAnimation()
        }

        // Slot 1 is always shown; slots 2 to 4 only appear when the step defines that diagnosis
        // type.
        spaceSecondCapture.visibility = if (hasSecondDiagnosis) View.VISIBLE else View.GONE
        imgSecondCapture.visibility = if (hasSecondDiagnosis) View.VISIBLE else View.GONE
        spaceThirdCapture.visibility = if (hasThirdDiagnosis) View.VISIBLE else View.GONE
        imgThirdCapture.visibility = if (hasThirdDiagnosis) View.VISIBLE else View.GONE
        spaceFourthCapture.visibility = if (hasFourthDiagnosis) View.VISIBLE else View.GONE
        imgFourthCapture.visibility = if (hasFourthDiagnosis) View.VISIBLE else View.GONE
    }

    /**
     * Thumbnail for the capture in progress, valid only for STEP_1 to STEP_4.
     */
    private val currentImageView: ImageView
        get() = when (currentCaptureStep) {
            CaptureStep.STEP_1 -> imgFirstCapture
            CaptureStep.STEP_2 -> imgSecondCapture
            CaptureStep.STEP_3 -> imgThirdCapture
            CaptureStep.STEP_4 -> imgFourthCapture
            else -> throw RuntimeException("Invalid value=$currentCaptureStep")
        }

    /**
     * Read by PathSnapshotTask and most capture methods. It throws at STEP_5, so nothing may read
     * it in the review state.
     */
    internal val currentDiagnosisType: DiagnosisType
        get() {
            val value = when (currentCaptureStep) {
                CaptureStep.STEP_1 -> currentCndpStep.diagnosisType1
                CaptureStep.STEP_2 -> currentCndpStep.diagnosisType2
                CaptureStep.STEP_3 -> currentCndpStep.diagnosisType3
                CaptureStep.STEP_4 -> currentCndpStep.diagnosisType4
                else -> throw RuntimeException("Invalid value=$currentCaptureStep")
            }
            Timber.d("return=$value")
            return value
        }

    /**
     * Looks one slot ahead; NONE means the current capture is the last of the step. Example: a
     * step with only types 1 and 2 set returns diagnosisType3, which is NONE, at STEP_2, so
     * prepareNextCaptureStep jumps to STEP_5.
     */
    private val nextDiagnosisType: DiagnosisType
        get() {
            val value = when (currentCaptureStep) {
                CaptureStep.STEP_1 -> currentCndpStep.diagnosisType2
                CaptureStep.STEP_2 -> currentCndpStep.diagnosisType3
                CaptureStep.STEP_3 -> currentCndpStep.diagnosisType4
                CaptureStep.STEP_4 -> DiagnosisType.NONE
                else -> throw RuntimeException("Invalid value=$currentCaptureStep")
            }
            Timber.d("return=$value")
            return value
        }

    /**
     * Registers this activity for device callbacks and starts the stream; onResume calls it each
     * time capture resumes.
     */
    private fun initJStreamPlayer() {
        jStreamPlayer.setCallback(this)
        jStreamPlayer.init(this)
        jStreamPlayer.start()
    }

    private fun updateUiForCurrentCaptureStep() {
        Timber.d(" ")
        // currentDiagnosisType throws at STEP_5, so the camera mode is only requested for a real
        // capture slot.
        if (!currentCaptureStep.isLastStep()) {
            requestCameraMode()
        }

        when (currentCaptureStep) {
            // A new round: thumbnails go back to grey, and the first capture always waits for the
            // device button, never the countdown.
            CaptureStep.STEP_1 -> {
                showCamera()
                // Skip is offered only on the sebum step, and only before its first capture.
                showSkipButton(currentCndpStep == CndpStep.STEP_1_SEBUM)
                btnRetake.isEnabled = false
                btnNext.isEnabled = false
                imgFirstCapture.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.lightGray)))
                imgSecondCapture.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.lightGray)))
                imgThirdCapture.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.lightGray)))
                imgFourthCapture.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.lightGray)))
                setLottieInstruction()
                Timber.d("Waiting for user to press CNDP device button at onPressCaptureButton()")
            }
            // From the second capture on, steps with autoCapture take the picture after a
            // countdown; without autoCapture the device button is still needed.
            CaptureStep.STEP_2 -> {
                showSkipButton(showButton = false)
                setLottieInstruction()
                if (currentCndpStep.autoCapture) {
                    startCountdownTimer()
                    Timber.d("Waiting for countdown timer to finish at handleMessage().")
                }
            }
            CaptureStep.STEP_3 , CaptureStep.STEP_4 -> {
                if (currentCndpStep.autoCapture) {
                    startCountdownTimer()
                    Timber.d("Waiting for countdown timer to finish at handleMessage().")
                }
            }
            // Review state: the preview is covered, the LED is switched off, and Retake and Next
            // become usable.
            CaptureStep.STEP_5 -> {
                showSkipButton(showButton = false)
                btnRetake.isEnabled = true
                btnNext.isEnabled = true
                hideCamera()
                Timber.d("Waiting for user to press Retake or Next button.")
                jStreamPlayer.requestLEDOff()
            }
        }
    }

    /**
     * Skip and Retake/Next share the same area, so one is hidden whenever the other is shown.
     */
    private fun showSkipButton(showButton: Boolean = true) {
        if (showButton) {
            btnSkip.visibility = View.VISIBLE
            btnRetake.visibility = View.GONE
            btnNext.visibility = View.GONE
        } else {
            btnSkip.visibility = View.GONE
            btnRetake.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
        }
    }

    /**
     * Picks the guide animation from the zone of the current diagnosis type. Sebum and wrinkle
     * types outside the listed zones throw; other analysis types keep the current animation.
     */
    private fun setLottieInstruction() {
        Timber.d(" ")
        when (currentDiagnosisType.analysisType) {
            AnalysisType.SEBUM -> {
                when (currentDiagnosisType.capturedZoneCode) {
                    CapturedZoneCode.T_ZONE -> lottieInstruction.setAnimation("guide_cnd_sebum_tzone.json")
                    CapturedZoneCode.U_ZONE -> lottieInstruction.setAnimation("guide_cnd_sebum_uzone.json")
                    else -> throw RuntimeException("Invalid value=${currentDiagnosisType.capturedZoneCode}")
                }
                lottieInstruction.playAnimation()
            }
            AnalysisType.WRINKLE -> {
                when (currentDiagnosisType.capturedZoneCode) {
                    CapturedZoneCode.WRINKLE_LEFT -> lottieInstruction.setAnimation("guide_cnd_wrinkle_left.json")
                    CapturedZoneCode.WRINKLE_RIGHT -> lottieInstruction.setAnimation("guide_cnd_wrinkle_right.json")
                    else -> throw RuntimeException("Invalid value=${currentDiagnosisType.capturedZoneCode}")
                }
                lottieInstruction.playAnimation()
            }
            else -> {}
        }
    }

    companion object {
        const val MESSAGE_COUNTDOWN_TIMER = 0
        const val MESSAGE_CAPTURE_IMAGE = 1
    }

    /**
     * Starts at 3. With 500 ms between messages, the digits 3, 2, 1 and 0 show at 0, 500, 1000 and
     * 1500 ms, and the snapshot is requested at 2000 ms.
     */
    private fun startCountdownTimer() {
        Timber.d(" ")
        val msg = Message()
        msg.what = MESSAGE_COUNTDOWN_TIMER
        msg.obj = 3
        countHandler.sendMessage(msg)
    }

    // Counts down from the given number to 0 every 500 ms, then requests a snapshot
    @SuppressLint("HandlerLeak")
    var countHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            Timber.d("msg.what=${msg.what}")
            when (msg.what) {
                MESSAGE_COUNTDOWN_TIMER -> {
                    val compareValue = msg.obj as Int
                    imgCountdown.visibility = View.VISIBLE
                    imgCountdown.setBackgroundResource(numberImageList[compareValue])
                    val animationAlpha = AnimationUtils.loadAnimation(
                        this@CameraActivity,
                        R.anim.intro_fade_in_out
                    )
                    imgCountdown.startAnimation(animationAlpha)
                    when (compareValue) {
                        else -> {
                            // Example: obj 1 posts obj 0. Obj 0 has no lower number, so the
                            // overlay is hidden and the capture message is sent instead.
                            if (compareValue - 1 >= 0) {
                                val msg = Message()
                                msg.what =
                                    MESSAGE_COUNTDOWN_TIMER
                                msg.obj = compareValue - 1
                                sendMessageDelayed(
                                    msg,
                                    500
                                )
                            } else {
                                imgCountdown.visibility = View.GONE
                                imgCountdown.clearAnimation()
                                sendEmptyMessageDelayed(
                                    MESSAGE_CAPTURE_IMAGE,
                                    500
                                )
                            }
                        }
                    }
                }
                MESSAGE_CAPTURE_IMAGE -> {
                    // requestSnapshot does nothing at STEP_5, so a capture message that arrives
                    // after the review state is reached takes no picture.
                    requestSnapshot()
                    Timber.d("Waiting for snapshot to be received at getPathSnapshot().")
                }
            }
        }
    }

    private fun showCamera() {
        imgCountdown.visibility = View.GONE
        txtStepComplete.visibility = View.GONE
    }

    /**
     * Covers the preview with a plain circle and shows the completion text that acts as Next.
     */
    private fun hideCamera() {
        imgCountdown.visibility = View.VISIBLE
        imgCountdown.background = ContextCompat.getDrawable(
            this,
            R.drawable.circle_solid_white_stroke_color_primary
        )
        txtStepComplete.visibility = View.VISIBLE
    }

    /**
     * Hydration has no picture, so its slot shows a fixed icon. For other types, Glide's memory
     * and disk caches are skipped so the file at that path is read afresh each time, including
     * after a retake.
     */
    internal fun displayImage() {
        Timber.d(" ")
        if (shouldRequestMoisture()) {
            currentImageView.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.hydration)
            )
        } else {
            val imageFilePath = FileNameGenerator(currentDiagnosisType).imageFilePath
            Glide.with(applicationContext)
                .load(imageFilePath)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(currentImageView)
        }
    }

    /**
     * Used in device mode once the batch id exists. Every type that is not NONE and not hydration,
     * in every CndpStep from firstStep on, is sent. Hydration values were already stored locally
     * by getValueMoisture.
     */
    private fun requestCndpAnalysisOfAllCndpSteps() {
        Timber.d(" ")
        CndpStep.values().filter { it.id >= CndpStep.firstStep.id }.forEach { step ->
            listOf(step.diagnosisType1, step.diagnosisType2, step.diagnosisType3, step.diagnosisType4).forEach { diagnosisType ->
                if (diagnosisType != DiagnosisType.NONE && !diagnosisType.analysisType.isHydration()) {
                    requestCndpAnalysis(diagnosisType)
                }
            }
        }
    }

    /**
     * A pore capture also feeds every VSL-based sensitivity type of the same zone, and a spot
     * capture every XPL-based one, all reading the pore or spot CPG file of that zone. Example: a
     * T-zone pore capture sends the pore analysis plus each sensitivity type with T_ZONE, all from
     * the CNDP_PORE_T file.
     */
    internal fun requestCndpAnalysis(diagnosisType: DiagnosisType) {
        Timber.d("diagnosisType=${diagnosisType}")
        requestCndpAnalysis(diagnosisType, FileNameGenerator(diagnosisType).cpgFilePath)
        when (diagnosisType.analysisType) {
            AnalysisType.PORE -> {
                val capturedZoneCode = diagnosisType.capturedZoneCode
                val poreType = if (capturedZoneCode == CapturedZoneCode.T_ZONE) {
                    DiagnosisType.CNDP_PORE_T
                } else {
                    DiagnosisType.CNDP_PORE_U
                }
                DiagnosisType.vslBasedSensitivityList.filter {
                    it.capturedZoneCode == capturedZoneCode
                }.forEach {
                    requestCndpAnalysis(it, FileNameGenerator(poreType).cpgFilePath)
                }
            }
            AnalysisType.SPOT -> {
                val capturedZoneCode = diagnosisType.capturedZoneCode
                val spotType = if (capturedZoneCode == CapturedZoneCode.T_ZONE) {
                    DiagnosisType.CNDP_SPOT_T
                } else {
                    DiagnosisType.CNDP_SPOT_U
                }
                DiagnosisType.xplBasedSensitivityList.filter {
                    it.capturedZoneCode == capturedZoneCode
                }.forEach {
                    requestCndpAnalysis(it, FileNameGenerator(spotType).cpgFilePath)
                }
            }
            else -> {}
        }
    }

    /**
     * Maps the analysis type to the SDK call; any other type, including hydration, throws. The
     * request carries the batch and customer cloud ids and the weather data, with a 0 replaced by
     * 1. For example, a latitude of 0.0 is sent as 1.0, while 37.5 stays 37.5. The skin colour
     * goes through sg1IfUnset.
     */
    private fun requestCndpAnalysis(diagnosisType: DiagnosisType, cpgFilePath: String) {
        Timber.d("diagnosisType=${diagnosisType}, cpgFilePath=$cpgFilePath")
        val analysisFunction = when (diagnosisType.analysisType) {
            AnalysisType.SEBUM -> CWCloudAnalysisAPI::skinCloudAnalysisSebum
            AnalysisType.WRINKLE -> CWCloudAnalysisAPI::skinCloudAnalysisWrinkles
            AnalysisType.PORE -> CWCloudAnalysisAPI::skinCloudAnalysisPores
            AnalysisType.SPOT -> CWCloudAnalysisAPI::skinCloudAnalysisSpots
            AnalysisType.IMPURITY -> CWCloudAnalysisAPI::skinCloudAnalysisImpurity
            AnalysisType.SENSITIVITY -> CWCloudAnalysisAPI::skinCloudAnalysisSensitivityREDNESS
            else -> throw RuntimeException("Invalid analysisType=${diagnosisType.analysisType}")
        }
        Timber.d("analysisFunction=${analysisFunction.name}, diagnosisType=${diagnosisType}, inputCPGPath=$cpgFilePath")
        // A missing CPG file counts as an error of that diagnosis type, so the wait for the results
        // ends.
        if (File(cpgFilePath).exists()) {
            Timber.d("""
                inputCPGPath=$cpgFilePath
                batch_id=${SharedData.analysisBatch.cloudId}
                customer_id=${SharedData.customer.cloudId}
                latitude=${if (SharedData.weatherData.latitude == 0.0) 1.0 else SharedData.weatherData.latitude}
                longitude=${if (SharedData.weatherData.longitude == 0.0) 1.0 else SharedData.weatherData.longitude}
                temperature=${if (SharedData.weatherData.temperature == 0.0) 1.0 else SharedData.weatherData.temperature}
                humidity=${if (SharedData.weatherData.humidity == 0.0) 1.0 else SharedData.weatherData.humidity}
                uv_index=${if (SharedData.weatherData.uvIndex == 0) 1 else SharedData.weatherData.uvIndex}
                skin_color_group=${SharedData.customer.skinColorType.sg1IfUnset}
            """.trimIndent())
            val requestCloudAnalysisParam = RequestCloudAnalysisParam.builder()
                .inputCPGPath(cpgFilePath)
                .batch_id(SharedData.analysisBatch.cloudId)
                .customer_id(SharedData.customer.cloudId)
                .latitude(if (SharedData.weatherData.latitude == 0.0) 1.0 else SharedData.weatherData.latitude)
                .longitude(if (SharedData.weatherData.longitude == 0.0) 1.0 else SharedData.weatherData.longitude)
                .temperature(if (SharedData.weatherData.temperature == 0.0) 1.0 else SharedData.weatherData.temperature)
                .humidity(if (SharedData.weatherData.humidity == 0.0) 1.0 else SharedData.weatherData.humidity)
                .uv_index(if (SharedData.weatherData.uvIndex == 0) 1 else SharedData.weatherData.uvIndex)
                .skin_color_group(SharedData.customer.skinColorType.sg1IfUnset.cloudId)
                .build()
            // Only the time taken to issue the call is logged; the result arrives later through
            // the callback created for this diagnosis type.
            val startTime = System.currentTimeMillis()
            val callback = CloudAnalysisCallback.createCndpAnalysisCallback(diagnosisType)
            analysisFunction(CWCloudAnalysisAPI.getInstance(), requestCloudAnalysisParam, callback)
            Timber.d("elapsedTime=${System.currentTimeMillis() - startTime}ms")
            Timber.d("Waiting for each CNDP cloud analysis to be received at CloudAnalysisCallback::onAnalysisResponseValue().")
        } else {
            CloudAnalysisCallback.updateStatus(diagnosisType, true)
        }
    }

    /**
     * Called after each saved snapshot or moisture value. Example: at STEP_1 of a step whose
     * second type is set, this moves to STEP_2; if that type is NONE, it jumps straight to the
     * review state STEP_5.
     */
    internal fun prepareNextCaptureStep() {
        Timber.d(" ")
        currentCaptureStep = if (nextDiagnosisType == DiagnosisType.NONE) {
            CaptureStep.lastStep
        } else {
            currentCaptureStep.nextStep
        }
        updateUiForCurrentCaptureStep()
    }

    /**
     * Reached through Next or Skip; capture of the new step restarts at STEP_1.
     */
    private fun prepareNextCndpStep() {
        Timber.d(" ")
        currentCndpStep = currentCndpStep.nextStep
        initCurrentCndpStep()
    }

    /**
     * Used by Retake and by onResume to restart the current CndpStep at its first capture, with
     * the thumbnails greyed again.
     */
    private fun resetStep() {
        Timber.d("currentCaptureStep=$currentCaptureStep")
        currentCaptureStep = CaptureStep.firstStep
        updateUiForCurrentCaptureStep()
    }

    /**
     * Switches the device camera to the mode of the capture in progress; hydration uses the pores
     * mode.
     */
    private fun requestCameraMode() {
        Timber.d("currentCaptureStep=$currentCaptureStep, currentDiagnosisType=$currentDiagnosisType, analysisType=${currentDiagnosisType.analysisType}")
        when (currentDiagnosisType.analysisType) {
            AnalysisType.SEBUM -> jStreamPlayer.requestCameraSebum()
            AnalysisType.WRINKLE -> jStreamPlayer.requestCameraWrinkles()
            AnalysisType.PORE -> jStreamPlayer.requestCameraPores()
            AnalysisType.SPOT -> jStreamPlayer.requestCameraSpots()
            AnalysisType.IMPURITY -> jStreamPlayer.requestCameraImpurity()
            AnalysisType.HYDRATION -> jStreamPlayer.requestCameraPores()
            else -> throw RuntimeException("Invalid analysisType=${currentDiagnosisType.analysisType}")
        }
    }

    /**
     * Device-mode entry to the cloud work. It marks the request STARTED so later network callbacks
     * do not start it again, then fetches the batch id in a coroutine.
     */
    private fun requestCndpAnalysisAsBatch() {
        Timber.d(" ")
        showLoadingDialog()
        Toast.makeText(applicationContext, R.string.processing_wait, Toast.LENGTH_SHORT).show()
        analysisRequestState = AnalysisRequestState.STARTED
        GlobalScope.async {
           requestBatchID()
        }
    }

    /**
     * Builds a fresh header map with the bearer token, then requests the FFA batch id. It is only
     * called when the batch has a front image.
     */
    private fun addHeaderBodyParam(){

        paramHeader= HashMap<String, Any>()

        paramHeader["Authorization"]= "Bearer $token"

       requestAnalysisBatchIdFfa()

    }

    /**
     * On success the FFA batch id is stored in SharedData before requestFfaAnalysis runs.
     */
    private fun requestAnalysisBatchIdFfa(){
        Timber.d(" ")
        analysisViewModel.getBatchId(paramHeader, SharedData.customer.crmId)
            .observeForever(
                { it ->
                    it?.let { resource ->
                        when (resource.status) {
                            Status.SUCCESS -> {
                                Timber.d("testgetbatchid = ${resource.data?.body()?.body?.batch_id}")

                                SharedData.ffaBatchId = resource.data!!.body()!!.body.batch_id

                                requestFfaAnalysis()
                            }

                            Status.ERROR -> {
                                showErrorCodeDialog(resource.message)
                                Timber.d("testgetbatchid = ${resource.message}")
                            }
                            Status.LOADING -> Timber.d("testgetbatchid_loading = $resource")
                        }
                    }
                }
            )
    }

    /**
     * The SDK result comes back through the callback below. In AP mode, success only hides the
     * loading dialog. In device mode, success sends all CNDP analyses, also starts the FFA flow
     * when a front image exists, and opens the questionnaire.
     */
    private fun requestBatchID() {
        Timber.d(" ")
        dratavoBatch.onRequestBatchID(object : ResponseCallback<Any?> {
            override fun onDidStart() {
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                // The result is read as an Int and becomes the cloud id used by every analysis
                // request and by onConnected's check.
                SharedData.analysisBatch.cloudId = result as Int
                analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)
                if (SharedData.isCndpApMode) {
                    hideLoadingDialog()
                } else {
                    requestCndpAnalysisOfAllCndpSteps()
                    if (SharedData.analysisBatch.frontImagePath.isNotEmpty()) addHeaderBodyParam()
                    btnNext.isEnabled = false
                    showQuestionnaireActivity()
                }
            }

            // Failures take the same path as errors.
            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                // FAILED lets processPostCapture start the batch request again on the next
                // connection.
                analysisRequestState = AnalysisRequestState.FAILED
                // On failure the stored batch is left without a cloud id (-1).
                SharedData.analysisBatch.cloudId = -1
                analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)
                runOnUiThread {
                    // Next is re-enabled only in device mode, where the batch request can be
                    // retried from the review state.
                    if (SharedData.isCndpDeviceMode) {
                        btnNext.isEnabled = true
                    }
                    hideLoadingDialog()
                    showErrorRetryDialog(result.toString())
                }
            }
        },
        SharedData.customer.crmId,
        Constants.CNDP_PORT.toInt())
        Timber.d("Waiting for batch id to be received at onSuccess() or fail.")
    }

    private fun showQuestionnaireActivity() {
        // COMPLETED stops later network callbacks from repeating the work; finishing here means
        // back navigation does not return to capture.
        analysisRequestState = AnalysisRequestState.COMPLETED
        startActivity(Intent(this@CameraActivity, QuestionnaireActivity::class.java))
        finish()
    }

    /**
     * Retry calls requestBatchID directly when online. Otherwise it calls connectToNetwork, and
     * once capture is complete processPostCapture then runs from the network callbacks.
     */
    private fun showErrorRetryDialog(message: String) {
        showMessageDialog(
            MessageDialog(
                this,
                message,
                firstButtonText = getString(R.string.ok),
                secondButtonText = getString(R.string.retry),
                secondButtonOnClickListener = {
                    if (isConnected()) {
                        requestBatchID()
                    } else {
                        connectToNetwork()
                    }
                }
            )
        )
    }

    /**
     * FFA results are reported to the same CloudAnalysisCallback object as the CNDP ones.
     */
    private fun requestFfaAnalysis() {
        val cloudAnalysisManager = CloudAnalysisManager()
        cloudAnalysisManager.setCallback(CloudAnalysisCallback)
        cloudAnalysisManager.requestFfaAnalysis(token)
    }

    override fun onStart() {
        Timber.d(" ")
        super.onStart()
    }

    override fun onResume() {
        Timber.d(" ")
        super.onResume()
        // Loads the OpenCV native library when the debug loader reports success.
        if (OpenCVLoader.initDebug()) {
            System.loadLibrary("opencv_java4")
        }
        // In the review state the captures are kept and the stream is not restarted. Otherwise the
        // player is restarted and the current CndpStep begins again from its first capture.
        if (!currentCaptureStep.isLastStep()) {
            initJStreamPlayer()
            resetStep()
        }
    }

    override fun onPause() {
        Timber.d(" ")
        super.onPause()
        // The player is closed on pause, stop and destroy; onResume opens it again.
        jStreamPlayer.close()
    }

    override fun onStop() {
        Timber.d(" ")
        super.onStop()
        jStreamPlayer.close()
    }

    override fun onDestroy() {
        Timber.d(" ")
        super.onDestroy()
        hideLoadingDialog()
        jStreamPlayer.close()
    }

    /**
     * The value is stored as both score and adjusted score, under the local batch id (which must
     * not be null) and the current cloud id, which is -1 after a failed batch request. Only a
     * hydration capture then advances the step.
     */
    override fun getValueMoisture(moistureValue: Int) {
        Timber.d("moistureValue=$moistureValue")
        AppDatabase.getInstance()?.analysisEntryDao()?.insert(
                AnalysisEntryTable(
                    batchId = SharedData.analysisBatch.id!!,
                    type = currentDiagnosisType.id,
                    score = moistureValue,
                    adjustedScore = moistureValue,
                    cloudId = SharedData.analysisBatch.cloudId
                )
            )
        if (shouldRequestMoisture()) {
            hideLoadingDialog()
            displayImage()
            prepareNextCaptureStep()
        }
    }

    /**
     * The activity closes once the user dismisses the message.
     */
    override fun onDisconnectedByOTPLicense() {
        runOnUiThread {
            hideLoadingDialog()
            showMessageDialog(
                getString(R.string.no_device_activated),
                onClickListener = {
                    finish()
                }
            )
        }
    }

    override fun onConnected() {
        Timber.d(" ")
        // In AP mode the dialog stays up until a batch cloud id exists. Each connection re-runs
        // the UI setup for the current capture, which also requests its camera mode again.
        if (SharedData.isCndpDeviceMode || SharedData.isCndpApMode && SharedData.analysisBatch.hasCloudId()) {
            hideLoadingDialog()
        }
        updateUiForCurrentCaptureStep()
    }

    override fun onDisconnected() {
        Timber.d(" ")
    }

    override fun onPressModeButton() {
        Timber.d(" ")
    }

    /**
     * In the review state the device button acts as Next, in device mode only before the analysis
     * request starts. Otherwise a hydration slot reads moisture, and a snapshot is taken for the
     * first capture, or for any capture of a step without autoCapture, unless one is already
     * pending. Later auto-capture slots ignore the press because the countdown takes the picture.
     */
    override fun onPressCaptureButton() {
        Timber.d("currentCndpStep=$currentCndpStep, currentCaptureStep=$currentCaptureStep")
        if (currentCaptureStep.isLastStep()) {
            if (SharedData.isCndpApMode || (SharedData.isCndpDeviceMode && analysisRequestState === AnalysisRequestState.NOT_STARTED)) {
                runOnUiThread {
                    onNextButtonClick()
                }
            }
        } else {
            if (shouldRequestMoisture()) {
                Timber.d("requestMoistureValue")
                jStreamPlayer.requestMoistureValue()
                showLoadingDialog(true)
                Timber.d("Waiting for moisture value to be received at getValueMoisture().")
                Toast.makeText(applicationContext, R.string.processing_wait, Toast.LENGTH_SHORT).show()
            } else if ((currentCaptureStep.isFirstStep() || !currentCndpStep.autoCapture) && !isSnapshotInProgress) {
                requestSnapshot()
                Timber.d("Waiting for snapshot to be received at getPathSnapshot().")
            } else {
                Timber.d("Pressing capture button ignored.")
            }
        }
    }

    private fun requestSnapshot() {
        Timber.d("currentCndpStep=$currentCndpStep, currentCaptureStep=$currentCaptureStep")
        // The image is tagged with customer data, falling back through the IfUnset helpers when
        // gender, age or ethnicity are unset. The device writes it under the FileNameGenerator
        // path and reports back through getPathSnapshot.
        if (currentCaptureStep != CaptureStep.lastStep) {
            isSnapshotInProgress = true
            Timber.d("""
            inputSubjectID=${SharedData.customer.cloudId}
            inputGender=${SharedData.customer.genderType.femaleIfUnset.cwImageGender}
            inputAge=${SharedData.customer.getAge30IfUnset()}
            inputSkinColor=${SharedData.customer.ethnicityType.asianEastIfUnset.cwImageSkinScalpColor}
            inputCaptureZoneCode=${currentDiagnosisType.capturedZoneCode.cloudId}
        """.trimIndent())
            val cwImage = CWImage()
            cwImage.inputSubjectID(SharedData.customer.cloudId.toString())
            cwImage.inputGender(SharedData.customer.genderType.femaleIfUnset.cwImageGender)
            cwImage.inputAge(SharedData.customer.getAge30IfUnset())
            cwImage.inputSkinColor(SharedData.customer.ethnicityType.asianEastIfUnset.cwImageSkinScalpColor)
            cwImage.inputCaptureZoneCode(currentDiagnosisType.capturedZoneCode.cloudId)
            val fileNameGenerator = FileNameGenerator(currentDiagnosisType)
            jStreamPlayer.requestSnapshot(cwImage, fileNameGenerator.directoryPath, fileNameGenerator.fileName)
        }
    }

    override fun onStatusSleep(i: Int) {
        Timber.d(" ")
    }

    override fun noticeLowBattery() {
        Timber.d(" ")
        Toast.makeText(this, R.string.charge_camera_msg, Toast.LENGTH_SHORT).show()
    }

    override fun noticeChargingBattery() {
        Timber.d(" ")
    }

    override fun getLevelBattery(batteryLevel: Int) {
        Timber.d("batteryLevel=$batteryLevel")
        // onNextButtonClick sets this display to 0 once the device is no longer used.
        updateDeviceBatteryLevel(batteryLevel)
    }

    override fun getLevelFocusLocation(i: Int) {
        Timber.d("i=$i")
    }

    override fun getPathSnapshot(path: String) {
        Timber.d("path=$path")
        // The snapshot is converted off the main thread by PathSnapshotTask, which then continues
        // the capture flow.
        PathSnapshotTask(path, this).execute()
    }

    private fun shouldRequestMoisture(): Boolean {
        Timber.d("currentCndpStep=$currentCndpStep, currentDiagnosisType=$currentDiagnosisType")
        return currentDiagnosisType.analysisType.isHydration()
    }

    override fun getVersionFirmware(s: String) {
        Timber.d("s=$s")
    }

    override fun onErrorCode(i: Int) {
        Timber.d("i=$i")
    }

    override fun getCurrentSleepIntervalTime(i: Int) {
        Timber.d("i=$i")
    }

    override fun getNewSleepIntervalTime(i: Int) {
        Timber.d("i=$i")
    }

    override fun setStatusSleep(b: Boolean) {
        Timber.d("b=$b")
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.cndp_camera_activity
    }

    /**
     * AP mode goes from NOT_STARTED to COMPLETED. Device mode goes from NOT_STARTED to STARTED,
     * then to COMPLETED or FAILED, and FAILED returns to STARTED on a retry.
     */
    enum class AnalysisRequestState{
        NOT_STARTED, STARTED, FAILED, COMPLETED;

        fun isNotStartedOrFailed() = listOf(NOT_STARTED, FAILED).contains(this)
        fun isNotCompleted() = this != COMPLETED
    }

    private enum class CaptureStep {
        STEP_1, STEP_2, STEP_3, STEP_4, STEP_5;

        /**
         * Only valid up to STEP_4; STEP_5 has no next step and throws. prepareNextCaptureStep
         * never asks for it at STEP_4, because nextDiagnosisType is NONE there.
         */
        val nextStep: CaptureStep
            get() {
                val value = fromOrdinal(ordinal + 1)
                Timber.d("return=$value")
                return value
            }

        fun isFirstStep() = this == firstStep

        fun isLastStep() = this == lastStep

        companion object {
            val firstStep = values().first()
            val lastStep = values().last()

            /**
             * Lookup by ordinal; an ordinal outside 0 to 4 throws.
             */
            fun fromOrdinal(ordinal: Int): CaptureStep {
                return values().firstOrNull { it.ordinal == ordinal }
                    ?: throw RuntimeException("Invalid ordinal=$ordinal")
            }
        }
    }
}
