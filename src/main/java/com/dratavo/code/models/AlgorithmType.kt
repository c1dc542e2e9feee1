/*
 * Lists the cloud analysis algorithms, each with its numeric cloud id, version string and modality
 * name. It turns an algorithm into the DiagnosisType of one product family. FFA needs only the
 * algorithm. CMA and CNDP also need the captured zone and, for wrinkles, the LED type. Any
 * combination without a mapping resolves to DiagnosisType.NONE instead of failing.
 */
package com.dratavo.code.models

enum class AlgorithmType(val cloudId: Int, val version: String, val modalityName: String) {

        /**
         * Fallback for unknown cloud ids and for algorithms outside the family being asked about.
         */
        NONE(-1, "0", "XX"),

        FFA_SPOT(26, "100", "SPOTS"),
        FFA_PORE(27, "100", "PORES"),
        FFA_DARK_CIRCLE(28, "100", "FFA-DC"),
        FFA_WRINKLE(29, "100", "WRINKLES"),

        /**
         * Modality names repeat across families, e.g. "PORES" for FFA_PORE, CMA_PORE and
         * CNDP_PORE, so only cloudId tells these entries apart.
         */
        CMA_PORE(1, "100", "PORES"),
        CMA_IMPURITY(4, "100", "IMPURITY"),
        CMA_WRINKLE(2, "100", "WRINKLES"),
        CMA_SEBUM(3, "100", "SEBUM"),

        CNDP_PORE(10, "100", "PORES"),
        CNDP_IMPURITY(12, "100", "IMPURITY"),
        CNDP_WRINKLE(13, "100", "WRINKLES"),
        CNDP_SEBUM(9, "100", "SEBUM"),
        CNDP_SPOT(11, "100", "SPOT"),
        CNDP_SENSITIVITY(16, "100", "SENSITIVITY"),

        //Sensitivity
        CNDP_SENSITIVITY_SCAB(33, "100", "SENSITIVITY-SCABS"),
        CNDP_SENSITIVITY_REDNESS(34, "100", "SENSITIVITY-REDNESS"),
        CNDP_SENSITIVITY_SCALING(35, "100", "SENSITIVITY-SCALING");


    /**
     * Only the four FFA entries map; any CMA, CNDP or NONE entry gives DiagnosisType.NONE.
     */
    fun getFFADiagnosisType(): DiagnosisType {
        return when (this) {
            FFA_SPOT -> DiagnosisType.FFA_SPOT
            FFA_PORE -> DiagnosisType.FFA_PORE
            FFA_DARK_CIRCLE -> DiagnosisType.FFA_DARK_CIRCLE
            FFA_WRINKLE -> DiagnosisType.FFA_WRINKLE
            else -> DiagnosisType.NONE
        }
    }

    /**
     * Pore, impurity and sebum split by T or U zone and ignore the LED. Wrinkle needs a left or
     * right wrinkle zone plus VSL or UVL. For example, CMA_WRINKLE with WRINKLE_RIGHT and UVL
     * gives CMA_WRINKLE_RIGHT_UVL, but with T_ZONE it gives NONE.
     */
    fun getCMADiagnosisType(capturedZoneCode: CapturedZoneCode, ledInfo: LedInfo): DiagnosisType {
        return when (this) {
            CMA_PORE -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CMA_PORE_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CMA_PORE_U
                else -> DiagnosisType.NONE
            }

            CMA_IMPURITY -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CMA_IMPURITY_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CMA_IMPURITY_U
                else -> DiagnosisType.NONE
            }

            CMA_WRINKLE -> when (capturedZoneCode) {
                CapturedZoneCode.WRINKLE_LEFT -> when (ledInfo) {
                    LedInfo.VSL -> DiagnosisType.CMA_WRINKLE_LEFT_VSL
                    LedInfo.UVL -> DiagnosisType.CMA_WRINKLE_LEFT_UVL
                    else -> DiagnosisType.NONE
                }

                CapturedZoneCode.WRINKLE_RIGHT -> when (ledInfo) {
                    LedInfo.VSL -> DiagnosisType.CMA_WRINKLE_RIGHT_VSL
                    LedInfo.UVL -> DiagnosisType.CMA_WRINKLE_RIGHT_UVL
                    else -> DiagnosisType.NONE
                }

                else -> DiagnosisType.NONE
            }

            CMA_SEBUM -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CMA_SEBUM_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CMA_SEBUM_U
                else -> DiagnosisType.NONE
            }

            else -> DiagnosisType.NONE
        }
    }

    /**
     * Follows the CMA pattern and adds spot and the three sensitivity subtypes, all split by T or
     * U zone; only wrinkle looks at the LED.
     */
    fun getCndpDiagnosisType(capturedZoneCode: CapturedZoneCode, ledInfo: LedInfo): DiagnosisType {
        return when (this) {
            CNDP_PORE -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CNDP_PORE_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CNDP_PORE_U
                else -> DiagnosisType.NONE
            }

            CNDP_IMPURITY -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CNDP_IMPURITY_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CNDP_IMPURITY_U
                else -> DiagnosisType.NONE
            }

            CNDP_WRINKLE -> when (capturedZoneCode) {
                CapturedZoneCode.WRINKLE_LEFT -> when (ledInfo) {
                    LedInfo.VSL -> DiagnosisType.CNDP_WRINKLE_LEFT_VSL
                    LedInfo.UVL -> DiagnosisType.CNDP_WRINKLE_LEFT_UVL
                    else -> DiagnosisType.NONE
                }

                CapturedZoneCode.WRINKLE_RIGHT -> when (ledInfo) {
                    LedInfo.VSL -> DiagnosisType.CNDP_WRINKLE_RIGHT_VSL
                    LedInfo.UVL -> DiagnosisType.CNDP_WRINKLE_RIGHT_UVL
                    else -> DiagnosisType.NONE
                }

                else -> DiagnosisType.NONE
            }

            CNDP_SEBUM -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CNDP_SEBUM_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CNDP_SEBUM_U
                else -> DiagnosisType.NONE
            }

            CNDP_SPOT -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CNDP_SPOT_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CNDP_SPOT_U
                else -> DiagnosisType.NONE
            }

            // General sensitivity is the one case that ignores both zone and LED.
            CNDP_SENSITIVITY -> DiagnosisType.CNDP_SENSITIVITY

            CNDP_SENSITIVITY_SCAB -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CNDP_SENSITIVITY_SCAB_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CNDP_SENSITIVITY_SCAB_U
                else -> DiagnosisType.NONE
            }
            CNDP_SENSITIVITY_REDNESS -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CNDP_SENSITIVITY_REDNESS_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CNDP_SENSITIVITY_REDNESS_U
                else -> DiagnosisType.NONE
            }
            CNDP_SENSITIVITY_SCALING -> when (capturedZoneCode) {
                CapturedZoneCode.T_ZONE -> DiagnosisType.CNDP_SENSITIVITY_SCALING_T
                CapturedZoneCode.U_ZONE -> DiagnosisType.CNDP_SENSITIVITY_SCALING_U
                else -> DiagnosisType.NONE
            }
            else -> DiagnosisType.NONE
        }
    }

    companion object {
        /**
         * Scans the entries in declaration order. The cloud ids listed are distinct, so at most
         * one entry can match: 34 gives CNDP_SENSITIVITY_REDNESS, while an unlisted id such as 5
         * gives NONE.
         */
        fun fromCloudId(cloudId: Int): AlgorithmType {
            return AlgorithmType.values().firstOrNull { it.cloudId == cloudId } ?: AlgorithmType.NONE
        }
    }
}
