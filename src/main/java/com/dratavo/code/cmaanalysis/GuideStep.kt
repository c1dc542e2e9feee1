/*
 * Holds the string and drawable resources that each guide step shows, keyed by a numeric id that
 * fromId resolves back to its entry.
 */
package com.dratavo.code.cmaanalysis

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.dratavo.code.R

// A value of 0 for step3StringId or guide2ImageId means the step has none.
enum class GuideStep(val id: Int, @StringRes val titleStringId: Int, @StringRes val step1StringId: Int, @StringRes val step2StringId: Int, @StringRes val step3StringId: Int,
                     @DrawableRes val guide1ImageId: Int, @DrawableRes val guide2ImageId: Int) {
    STEP_2_SEBUM(2, R.string.sebum_guide_title, R.string.sebum_guide_step1, R.string.sebum_guide_step2, R.string.sebum_guide_step3, R.drawable.sebum_paper_cheek, R.drawable.sebum_paper_capture_cma),
    /**
     * Steps 3 to 6 share guide_generic_step2 and use 0 for the third step and the second image, so
     * only STEP_2_SEBUM has three steps and two images.
     */
    STEP_3_PORE_IMPURITY_T_ZONE(3, R.string.t_zone_guide_title, R.string.t_zone_guide_step1, R.string.guide_generic_step2, 0, R.drawable.t_zone_guide, 0),
    STEP_4_PORE_IMPURITY_U_ZONE(4, R.string.u_zone_guide_title, R.string.u_zone_guide_step1, R.string.guide_generic_step2, 0, R.drawable.u_zone_guide, 0),
    STEP_5_WRINKLE_LEFT(5, R.string.left_wrinkle_guide_title, R.string.left_wrinkle_guide_step1, R.string.guide_generic_step2, 0, R.drawable.left_wrinkle_guide, 0),
    STEP_6_WRINKLE_RIGHT(6, R.string.right_wrinkle_guide_title, R.string.right_wrinkle_guide_step1, R.string.guide_generic_step2, 0, R.drawable.right_wrinkle_guide, 0);

    companion object {
        /**
         * Scans values() in order for a matching id, so ids 2 to 6 resolve. Any other id, for
         * example 1 or 7, throws RuntimeException instead of returning null.
         */
        fun fromId(id: Int): GuideStep {
            return values().find { it.id == id } ?: throw RuntimeException("Invalid id=${id}")
        }
    }
}
