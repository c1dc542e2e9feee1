/*
 * Defines the five top-level analysis steps in order. Each step carries its title, step label,
 * instruction, guide image or Lottie asset, and the pair of diagnosis types its capture produces.
 * Ids run 1 to 5 without gaps and serve both as request codes and as lookup keys, so nextStep and
 * fromId rely on that order with no missing ids.
 */
package com.dratavo.code.cmaanalysis

import com.dratavo.code.R
import com.dratavo.code.models.DiagnosisType
import timber.log.Timber

enum class CmaStep(
    val id: Int,
    val titleStringId: Int,
    val stepStringId: Int,
    val instructionStringId: Int,
    val guideImageId: Int,
    val lottieImage: String,
    val leftImageStringId: Int,
    val rightImageStringId: Int,
    val autoCapture: Boolean,
    val firstDiagnosisType: DiagnosisType,
    val secondDiagnosisType: DiagnosisType
) {
    /**
     * Hydration is measured by the moisture probe, not the camera, so it has no capture diagnosis
     * types and autoCapture is off.
     */
    STEP_1_HYDRATION(
        1,
        R.string.hydration,
        R.string.step_1,
        R.string.cma_guide_step1,
        R.drawable.hydration_guide_cma,
        "guide_cma_hydration_page1.json",
        0,
        0,
        false,
        DiagnosisType.NONE,
        DiagnosisType.NONE
    ),
    /**
     * Named step 3 but numbered 2: the id, not the name, sets the order used by nextStep and the
     * activity.
     */
    STEP_3_PORE_IMPURITY_T_ZONE(
        2,
        R.string.pores_impurities_analysis,
        R.string.step_2,
        R.string.cma_guide_step3,
        R.drawable.tzone_guide_cma,
        "guide_cma_tzone.json",
        0,
        0,
        true,
        DiagnosisType.CMA_PORE_T,
        DiagnosisType.CMA_IMPURITY_T
    ),
    STEP_4_PORE_IMPURITY_U_ZONE(
        3,
        R.string.pores_impurities_analysis,
        R.string.step_3,
        R.string.cma_guide_step4,
        R.drawable.uzone_guide_cma,
        "guide_cma_uzone.json",
        0,
        0,
        true,
        DiagnosisType.CMA_PORE_U,
        DiagnosisType.CMA_IMPURITY_U
    ),
    STEP_5_WRINKLE_LEFT(
        4,
        R.string.wrinkles_analysis,
        R.string.step_4,
        R.string.cma_guide_step5,
        R.drawable.left_wrinkle_guide_cma,
        "guide_cma_left_wrinkle.json",
        R.string.left_wrinkle,
        R.string.left_wrinkle,
        true,
        DiagnosisType.CMA_WRINKLE_LEFT_VSL,
        DiagnosisType.CMA_WRINKLE_LEFT_UVL
    ),
    STEP_6_WRINKLE_RIGHT(
        5,
        R.string.wrinkles_analysis,
        R.string.step_5,
        R.string.cma_guide_step6,
        R.drawable.right_wrinkle_guide_cma,
        "guide_cma_left_wrinkle.json",
        R.string.right_wrinkle,
        R.string.right_wrinkle,
        true,
        DiagnosisType.CMA_WRINKLE_RIGHT_VSL,
        DiagnosisType.CMA_WRINKLE_RIGHT_UVL
    );

    /**
     * Looks up id + 1, so on the last step it throws, because no step has id 6.
     */
    val nextStep: CmaStep
        get() {
            val step: CmaStep =
                fromId(id + 1)
            Timber.d("return=${step}")

            return step
        }

    companion object {
        /**
         * The activity finishes after launching this capture and ignores any next id above this
         * step's id of 5.
         */
        val lastStep =
            STEP_6_WRINKLE_RIGHT

        /**
         * Scans the values in order; an unknown id throws rather than returning null.
         */
        fun fromId(id: Int): CmaStep {
            var cmaStep: CmaStep? = null
            for (step in values()) {
                if (step.id == id) {
                    cmaStep = step
                    break
                }
            }

            return cmaStep
                ?: throw RuntimeException("Invalid id=${id}")
        }
    }
}
