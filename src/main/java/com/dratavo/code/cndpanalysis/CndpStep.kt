/*
 * Describes each analysis step: its display strings, its guide image, a JSON file name, whether
 * capture is automatic, and up to four diagnosis types, with NONE filling the unused slots. Steps
 * are found by numeric id. nextStep moves forward by looking up id + 1. isFirstStep and isLastStep
 * compare the step against the fixed firstStep and lastStep entries.
 */
package com.dratavo.code.cndpanalysis

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.dratavo.code.R
import com.dratavo.code.models.DiagnosisType

import timber.log.Timber

enum class CndpStep(val id: Int, @StringRes val titleStringId: Int, @StringRes val stepStringId: Int, @StringRes val instructionStringId: Int, @DrawableRes val guideImageId: Int,
                    val lottieFileName: String, val autoCapture: Boolean,
                    val diagnosisType1: DiagnosisType,
                    val diagnosisType2: DiagnosisType,
                    val diagnosisType3: DiagnosisType,
                    val diagnosisType4: DiagnosisType) {
    STEP_1_SEBUM(1, R.string.sebum_analysis, R.string.step_1_optional, R.string.cndp_guide_step1, R.drawable.sebum_guide, "guide_cnd_sebum_page1.json", false, DiagnosisType.CNDP_SEBUM_T, DiagnosisType.CNDP_SEBUM_U, DiagnosisType.NONE, DiagnosisType.NONE),
    STEP_2_PORE_SPOT_IMPURITY_T_ZONE(2, R.string.t_zone_analysis, R.string.step_2, R.string.cndp_guide_step2, R.drawable.tzone_guide_cndp, "guide_cnd_tzone.json", true, DiagnosisType.CNDP_HYDRATION_T, DiagnosisType.CNDP_PORE_T, DiagnosisType.CNDP_SPOT_T, DiagnosisType.CNDP_IMPURITY_T),
    STEP_3_PORE_SPOT_IMPURITY_U_ZONE(3, R.string.u_zone_analysis, R.string.step_2, R.string.cndp_guide_step3, R.drawable.uzone_guide_cndp, "guide_cnd_uzone.json", true, DiagnosisType.CNDP_HYDRATION_U, DiagnosisType.CNDP_PORE_U, DiagnosisType.CNDP_SPOT_U, DiagnosisType.CNDP_IMPURITY_U),
    STEP_4_WRINKLE(4, R.string.wrinkles_analysis, R.string.step_3, R.string.cndp_guide_step4, R.drawable.wrinkle_guide_cndp, "guide_cnd_wrinkle_page1.json", false, DiagnosisType.CNDP_WRINKLE_LEFT_VSL, DiagnosisType.NONE, DiagnosisType.NONE, DiagnosisType.NONE);

    companion object {
        /**
         * firstStep is STEP_3 (id 3), not the lowest id, so isFirstStep returns false for STEP_1
         * and STEP_2.
         */
        val firstStep = STEP_3_PORE_SPOT_IMPURITY_U_ZONE
        val lastStep = STEP_4_WRINKLE
        /**
         * Only ids 1 to 4 resolve, and any other id throws RuntimeException.
         */
        fun fromId(id: Int): CndpStep {
            return values().find { it.id == id } ?: throw RuntimeException("Invalid id=${id}")
        }
    }

    /**
     * Computed and logged on each access. STEP_1 gives STEP_2 and STEP_3 gives STEP_4. STEP_4
     * looks up id 5, so fromId throws. Callers should check isLastStep before reading it.
     */
    val nextStep: CndpStep get() {
        val returnStep = fromId(id + 1)
        Timber.d("return=${returnStep}")
        return returnStep
    }

    fun isFirstStep(): Boolean {
        if (this == firstStep) {
            return true
        } else {
            return false
        }
    }

    /**
     * Only STEP_4_WRINKLE returns true, and it is the one step whose nextStep throws.
     */
    fun isLastStep(): Boolean {
        if (this == lastStep) {
            return true
        } else {
            return false
        }
    }

}
