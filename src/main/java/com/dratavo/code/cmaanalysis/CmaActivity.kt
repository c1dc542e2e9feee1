/*
 * Drives a five-step skin analysis flow: a hydration step measured with a BLE moisture probe, then
 * four camera captures run in CameraActivity. The current top-level step lives in a companion
 * field, so it outlives any single activity instance and only initialize() puts it back to
 * hydration. setupLayout and setupHydrationLayout each replace the single child of layoutTop and
 * rebind btnOk. OK clicks, moisture callbacks and camera results move currentCMAStep or
 * currentHydrationStep forward, then the screen is drawn again.
 */
package com.dratavo.code.cmaanalysis

import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.ble.BleConnectionActivity
import com.dratavo.code.ble.BleMode
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.ViewModelFactory
import timber.log.Timber

class CmaActivity : BleConnectionActivity() {
    private enum class HydrationStep {
        STEP_1_CAPTURE_T_ZONE,
        STEP_2_CAPTURE_U_ZONE,
        STEP_3_CAPTURE_COMPLETED;

        /**
         * Advances by ordinal, so asking the completed sub-step for its next step throws, because
         * fromOrdinal finds no ordinal 3; the shown code only calls it from the T and U sub-steps.
         */
        val nextStep: HydrationStep
            get() {
                val step: HydrationStep =
                    fromOrdinal(ordinal + 1)
                Timber.d("return=${step}")

                return step
            }

        companion object {
            /**
             * Scans the three values in order; any ordinal outside 0..2 throws instead of
             * returning null.
             */
            fun fromOrdinal(ordinal: Int): HydrationStep {
                var hydrationStep: HydrationStep? = null
                for (step in values()) {
                    if (step.ordinal == ordinal) {
                        hydrationStep = step
                        break
                    }
                }
                return hydrationStep
                    ?: throw RuntimeException("Invalid ordinal=${ordinal}")
            }
        }
    }

    /**
     * Starts at the T zone; it is never reset here, so reentering hydration in the
     * same activity resumes at the stored sub-step.
     */
    private var currentHydrationStep: HydrationStep =
        HydrationStep.STEP_1_CAPTURE_T_ZONE

    private lateinit var analysisViewModel: AnalysisViewModel

    /**
     * Builds the view model over the shared Retrofit service, draws the screen for whatever step
     * the companion field holds, then starts scanning for the BLE device.
     */
    override fun onInit() {
        super.onInit()
        analysisViewModel = ViewModelProvider(
            this,
            ViewModelFactory(ApiHelper(RetrofitBuilder.apiService))
        ).get(AnalysisViewModel::class.java)

        setupLayout()
        scanForDevice()
    }

    private fun setupLayout() {
        // Resets the label, because the hydration screen changes it to measure and then next.
        findViewById<Button>(R.id.btnOk).text = resources.getString(R.string.ok)

        val txtTitle: TextView = findViewById<View>(R.id.header)
            .findViewById(com.dratavo.kiosk.myskin.R.id.txtTitle)

        val cmaLayout = LayoutInflater.from(this).inflate(
            R.layout.non_hydration_layout,
            null
        )
        val txtStep: TextView = cmaLayout.findViewById(com.dratavo.kiosk.myskin.R.id.txtStep)
        val imgInstruction: ImageView = cmaLayout.findViewById(com.dratavo.kiosk.myskin.R.id.imgInstruction)
        val lottieInstruction: LottieAnimationView = cmaLayout.findViewById(com.dratavo.kiosk.myskin.R.id.lottieInstruction)
        val txtInstruction: TextView = cmaLayout.findViewById(com.dratavo.kiosk.myskin.R.id.txtInstruction)

        val btnGuideline: Button = cmaLayout.findViewById(R.id.btnGuideline)

        txtStep.text = resources.getString(currentCMAStep.stepStringId)
        txtInstruction.text = resources.getString(currentCMAStep.instructionStringId)

        // An empty animation name falls back to the static guide drawable; otherwise the Lottie
        // asset is played and the image is hidden.
        if (currentCMAStep.lottieImage.isEmpty()) {
            lottieInstruction.visibility = View.GONE
            imgInstruction.visibility = View.VISIBLE
            imgInstruction.setImageResource(currentCMAStep.guideImageId)
        } else {
            imgInstruction.visibility = View.GONE
            lottieInstruction.visibility = View.VISIBLE
            lottieInstruction.setAnimation(currentCMAStep.lottieImage)
            lottieInstruction.playAnimation()
        }

        if (currentCMAStep == CmaStep.STEP_1_HYDRATION) {
            findViewById<Button>(R.id.btnSkip).visibility = View.GONE    // Hydration step cannot be skipped

            // Sebum analysis is not part of this flow
            CloudAnalysisCallback.skipSebumAnalysis()
        }

        txtTitle.text = resources.getString(currentCMAStep.titleStringId)

        // Hydration gets the paged guide, and each camera step maps to the GuideStep of the same
        // name; the when is a statement, so a step without a branch shows nothing.
        btnGuideline.setOnClickListener {
            when (currentCMAStep) {
                CmaStep.STEP_1_HYDRATION -> {
                    GuidePagerDialog(this).show()
                }

                CmaStep.STEP_3_PORE_IMPURITY_T_ZONE -> {
                    GuideDialog(this, GuideStep.STEP_3_PORE_IMPURITY_T_ZONE).show()
                }

                CmaStep.STEP_4_PORE_IMPURITY_U_ZONE -> {
                    GuideDialog(this, GuideStep.STEP_4_PORE_IMPURITY_U_ZONE).show()
                }

                CmaStep.STEP_5_WRINKLE_LEFT -> {
                    GuideDialog(this, GuideStep.STEP_5_WRINKLE_LEFT).show()
                }

                CmaStep.STEP_6_WRINKLE_RIGHT -> {
                    GuideDialog(this, GuideStep.STEP_6_WRINKLE_RIGHT).show()
                }
            }
        }

        // setOnClickListener replaces the listener that setupHydrationLayout installed, so btnOk
        // always acts on the screen drawn last.
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            when (currentCMAStep) {
                CmaStep.STEP_1_HYDRATION -> {
                    setupHydrationLayout()
                }

                CmaStep.STEP_3_PORE_IMPURITY_T_ZONE,
                CmaStep.STEP_4_PORE_IMPURITY_U_ZONE,
                CmaStep.STEP_5_WRINKLE_LEFT,
                CmaStep.STEP_6_WRINKLE_RIGHT -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra(
                        CameraActivity.EXTRA_CURRENT_CMA_STEP,
                        currentCMAStep.id
                    )
                    // The step id doubles as the request code, which onActivityResult compares
                    // with currentCMAStep.id so that only the result of the capture launched from
                    // the current step is accepted.
                    startActivityForResult(intent, currentCMAStep.id)

                    // Finish the activity if it's the last step
                    if (currentCMAStep == CmaStep.lastStep) {
                        // After launching the capture for id 5 the activity closes at once, so no
                        // result from that capture comes back here.
                        finish()
                    }
                }
            }
        }

        // A NestedScrollView can hold only one direct child, so the old screen must be removed
        // before the new one is added.
        findViewById<NestedScrollView>(R.id.layoutTop).removeAllViews()
        findViewById<NestedScrollView>(R.id.layoutTop).addView(cmaLayout)
    }

    /**
     * Replaces the step screen with the two-zone hydration screen. With a connection, each OK
     * click starts a BLE moisture measurement, and the reading arrives in
     * onReceiveBleMoistureData, which advances the sub-step. Without a connection, the click
     * advances at once and no reading is recorded.
     */
    private fun setupHydrationLayout() {
        val hydrationLayout =
            LayoutInflater.from(this).inflate(R.layout.hydration_layout, null)

        findViewById<Button>(R.id.btnOk).text = resources.getString(R.string.measure)

        findViewById<Button>(R.id.btnOk).setOnClickListener {
            when (currentHydrationStep) {
                HydrationStep.STEP_1_CAPTURE_T_ZONE -> {
                    if (isBleConnected()) {
                        executeBleWrite(BleMode.MOISTURE)
                    } else {
                        // imgInstruction is looked up when the button is clicked, by which time
                        // hydration_layout is already part of the activity's views.
                        findViewById<ImageView>(R.id.imgInstruction).setImageResource(R.drawable.hydration_guide_step1_2)
                        currentHydrationStep = currentHydrationStep.nextStep
                    }
                }
                HydrationStep.STEP_2_CAPTURE_U_ZONE -> {
                    if (isBleConnected()) {
                        executeBleWrite(BleMode.MOISTURE)
                    } else {
                        findViewById<ImageView>(R.id.imgInstruction).setImageResource(R.drawable.hydration_guide_step1_3)
                        currentHydrationStep = currentHydrationStep.nextStep
                        findViewById<Button>(R.id.btnOk).text = resources.getString(R.string.next)
                    }
                }
                HydrationStep.STEP_3_CAPTURE_COMPLETED -> {
                    currentCMAStep = currentCMAStep.nextStep    // Proceeds right after hydration layout

                    // From STEP_1_HYDRATION (id 1) the step moves to id 2,
                    // STEP_3_PORE_IMPURITY_T_ZONE, and the redraw also restores the OK label and
                    // listener.
                    setupLayout()
                }
            }
        }

        findViewById<NestedScrollView>(R.id.layoutTop).removeAllViews()
        findViewById<NestedScrollView>(R.id.layoutTop).addView(hydrationLayout)
    }

    /**
     * Handles each reading delivered by the BLE layer. It records the value against the zone of
     * the current sub-step, then advances in the same way as the disconnected OK path.
     */
    override fun onReceiveBleMoistureData(moistureData: Int) {
        Timber.d("moistureData=${moistureData}")

        // Readings of zero or below are dropped without advancing, so the user stays on the same
        // zone and can measure again.
        if (moistureData < 1) {
            return
        }

        // Both the raw reading and the converted value are stored, and the sub-step decides
        // whether they go under the T or the U hydration type.
        val moistureValue = CmaMoistureConverter.getPreparedMoistureValue(this, moistureData)

        Timber.d("moistureValue=${moistureValue}")

        // Readings that arrive after the completed sub-step fall into the empty branch and are
        // ignored.
        when (currentHydrationStep) {
            HydrationStep.STEP_1_CAPTURE_T_ZONE -> {
                analysisViewModel.createAnalysisEntry(
                    DiagnosisType.CMA_HYDRATION_T, moistureData, moistureValue, "", -1
                )

                findViewById<ImageView>(R.id.imgInstruction).setImageResource(R.drawable.hydration_guide_step1_2)
                currentHydrationStep = currentHydrationStep.nextStep
            }

            HydrationStep.STEP_2_CAPTURE_U_ZONE -> {
                analysisViewModel.createAnalysisEntry(
                    DiagnosisType.CMA_HYDRATION_U, moistureData, moistureValue, "", -1
                )

                findViewById<ImageView>(R.id.imgInstruction).setImageResource(R.drawable.hydration_guide_step1_3)
                currentHydrationStep = currentHydrationStep.nextStep

                findViewById<Button>(R.id.btnOk).text = resources.getString(R.string.next)
            }

            else -> {
            }
        }
    }

    /**
     * Lists the broadcast actions this screen reacts to: connection changes, write results,
     * battery level and moisture data.
     */
    override fun getGattIntentFilter(): IntentFilter {
        val gattIntentFilter = IntentFilter()

        gattIntentFilter.apply {
            addAction("ACTION_GATT_CONNECTED")
            addAction("ACTION_GATT_DISCONNECTED")
            addAction("ACTION_CHARACTERISTIC_WRITE_COMPLETE")
            addAction("ACTION_CHARACTERISTIC_WRITE_ERROR")
            addAction("ACTION_BATTERY_LEVEL_CHANGED")
            addAction("ACTION_MOISTURE_DATA_AVAILABLE")
        }

        return gattIntentFilter
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Example: the capture for id 2 returns a next id of 3, which loads
        // STEP_4_PORE_IMPURITY_U_ZONE, while a next id above 5 leaves the step unchanged. A
        // cancelled capture also changes nothing, and on RESULT_OK the data must be present
        // because of the non-null assertion.
        if (requestCode == currentCMAStep.id && resultCode == RESULT_OK) {
            val nextCMAStepId = data!!.getIntExtra(
                CameraActivity.EXTRA_NEXT_CMA_STEP,
                -1
            )

            // Continue to the next zone if cma hasn't been completed
            if (nextCMAStepId <= CmaStep.lastStep.id) {
                currentCMAStep =
                    CmaStep.fromId(
                        nextCMAStepId
                    )

                setupLayout()
            }
        }
    }

    companion object {
        /**
         * Static, so a new CmaActivity starts at whatever step the previous instance reached.
         */
        private var currentCMAStep = CmaStep.STEP_1_HYDRATION

        /**
         * Restores the hydration step for the next CmaActivity; nothing in this class calls it.
         */
        fun initialize() {
            currentCMAStep =
                CmaStep.STEP_1_HYDRATION
        }
    }

    /**
     * Supplies the outer layout that holds the header, the OK and skip buttons and the layoutTop
     * container that setupLayout fills.
     */
    override fun onGetContentViewResource(): Int {
        return R.layout.cma_cndp_activity
    }
}
