/*
 * Lists each skin-analysis step the app can run, tying an id to the measurement, the algorithm
 * that processes it, the face zone captured and the LED lighting used. The companion maps ids back
 * to entries and builds the step list for each device family. The FFA list is the base that both
 * the CMA and CNDP lists extend, so each of those lists begins with the four FFA steps. Within a
 * family, most measurements come as pairs or quads that differ only in zone or light.
 */
package com.dratavo.code.models

/**
 * Ids run from 0 to 37 with no gaps in declaration order. fromId still searches by id, so
 * reordering entries does not change lookups.
 */
enum class DiagnosisType(val id: Int, val analysisType: AnalysisType, val algorithmType: AlgorithmType, val capturedZoneCode: CapturedZoneCode, val ledInfo: LedInfo) {
    // GENERAL
    NONE(id = 0, analysisType = AnalysisType.NONE, algorithmType = AlgorithmType.NONE, capturedZoneCode = CapturedZoneCode.NONE, ledInfo = LedInfo.NONE),
    // FREE Analysis
    FFA_PORE(id = 1, analysisType = AnalysisType.PORE, algorithmType = AlgorithmType.FFA_PORE, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.NONE),
    FFA_WRINKLE(id = 2, analysisType = AnalysisType.WRINKLE, algorithmType = AlgorithmType.FFA_WRINKLE, capturedZoneCode = CapturedZoneCode.WRINKLE_LEFT, ledInfo = LedInfo.NONE),
    FFA_DARK_CIRCLE(id = 3, analysisType = AnalysisType.DARK_CIRCLE, algorithmType = AlgorithmType.FFA_DARK_CIRCLE, capturedZoneCode = CapturedZoneCode.DARK_CIRCLE, ledInfo = LedInfo.NONE),
    FFA_SPOT(id = 4, analysisType = AnalysisType.SPOT, algorithmType = AlgorithmType.FFA_SPOT, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.NONE),

    // CMA Analysis
    CMA_HYDRATION_T(id = 5, analysisType = AnalysisType.HYDRATION, algorithmType = AlgorithmType.NONE, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.NONE),
    CMA_HYDRATION_U(id = 6, analysisType = AnalysisType.HYDRATION, algorithmType = AlgorithmType.NONE, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.NONE),
    CMA_SEBUM_T(id = 7, analysisType = AnalysisType.SEBUM, algorithmType = AlgorithmType.CMA_SEBUM, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.VSL),
    CMA_SEBUM_U(id = 8, analysisType = AnalysisType.SEBUM, algorithmType = AlgorithmType.CMA_SEBUM, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.VSL),
    CMA_PORE_T(id = 9, analysisType = AnalysisType.PORE, algorithmType = AlgorithmType.CMA_PORE, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.VSL),
    CMA_PORE_U(id = 10, analysisType = AnalysisType.PORE, algorithmType = AlgorithmType.CMA_PORE, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.VSL),
    CMA_IMPURITY_T(id = 11, analysisType = AnalysisType.IMPURITY, algorithmType = AlgorithmType.CMA_IMPURITY, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.UVL),
    CMA_IMPURITY_U(id = 12, analysisType = AnalysisType.IMPURITY, algorithmType = AlgorithmType.CMA_IMPURITY, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.UVL),
    CMA_WRINKLE_LEFT_VSL(id = 13, analysisType = AnalysisType.WRINKLE, algorithmType = AlgorithmType.CMA_WRINKLE, capturedZoneCode = CapturedZoneCode.WRINKLE_LEFT, ledInfo = LedInfo.VSL),
    CMA_WRINKLE_LEFT_UVL(id = 14, analysisType = AnalysisType.WRINKLE, algorithmType = AlgorithmType.CMA_WRINKLE, capturedZoneCode = CapturedZoneCode.WRINKLE_LEFT, ledInfo = LedInfo.UVL),
    CMA_WRINKLE_RIGHT_VSL(id = 15, analysisType = AnalysisType.WRINKLE, algorithmType = AlgorithmType.CMA_WRINKLE, capturedZoneCode = CapturedZoneCode.WRINKLE_RIGHT, ledInfo = LedInfo.VSL),
    CMA_WRINKLE_RIGHT_UVL(id = 16, analysisType = AnalysisType.WRINKLE, algorithmType = AlgorithmType.CMA_WRINKLE, capturedZoneCode = CapturedZoneCode.WRINKLE_RIGHT, ledInfo = LedInfo.UVL),

    // CNDP Analysis
    CNDP_HYDRATION_T(id = 17, analysisType = AnalysisType.HYDRATION, algorithmType = AlgorithmType.NONE, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.NONE),
    CNDP_HYDRATION_U(id = 18, analysisType = AnalysisType.HYDRATION, algorithmType = AlgorithmType.NONE, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.NONE),
    CNDP_SEBUM_T(id = 19, analysisType = AnalysisType.SEBUM, algorithmType = AlgorithmType.CNDP_SEBUM, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.VSL),
    CNDP_SEBUM_U(id = 20, analysisType = AnalysisType.SEBUM, algorithmType = AlgorithmType.CNDP_SEBUM, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.VSL),
    CNDP_PORE_T(id = 21, analysisType = AnalysisType.PORE, algorithmType = AlgorithmType.CNDP_PORE, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.VSL),
    CNDP_PORE_U(id = 22, analysisType = AnalysisType.PORE, algorithmType = AlgorithmType.CNDP_PORE, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.VSL),
    CNDP_SPOT_T(id = 23, analysisType = AnalysisType.SPOT, algorithmType = AlgorithmType.CNDP_SPOT, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.VSL),
    CNDP_SPOT_U(id = 24, analysisType = AnalysisType.SPOT, algorithmType = AlgorithmType.CNDP_SPOT, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.VSL),
    CNDP_IMPURITY_T(id = 25, analysisType = AnalysisType.IMPURITY, algorithmType = AlgorithmType.CNDP_IMPURITY, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.UVL),
    CNDP_IMPURITY_U(id = 26, analysisType = AnalysisType.IMPURITY, algorithmType = AlgorithmType.CNDP_IMPURITY, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.UVL),
    CNDP_WRINKLE_LEFT_VSL(id = 27, analysisType = AnalysisType.WRINKLE, algorithmType = AlgorithmType.CNDP_WRINKLE, capturedZoneCode = CapturedZoneCode.WRINKLE_LEFT, ledInfo = LedInfo.VSL),
    CNDP_WRINKLE_LEFT_UVL(id = 28, analysisType = AnalysisType.WRINKLE, algorithmType = AlgorithmType.CNDP_WRINKLE, capturedZoneCode = CapturedZoneCode.WRINKLE_LEFT, ledInfo = LedInfo.UVL),
    CNDP_WRINKLE_RIGHT_VSL(id = 29, analysisType = AnalysisType.WRINKLE, algorithmType = AlgorithmType.CNDP_WRINKLE, capturedZoneCode = CapturedZoneCode.WRINKLE_RIGHT, ledInfo = LedInfo.VSL),
    CNDP_WRINKLE_RIGHT_UVL(id = 30, analysisType = AnalysisType.WRINKLE, algorithmType = AlgorithmType.CNDP_WRINKLE, capturedZoneCode = CapturedZoneCode.WRINKLE_RIGHT, ledInfo = LedInfo.UVL),
    /**
     * This entry captures only the T zone and has no U counterpart, while scab, redness and
     * scaling each come as a T and U pair.
     */
    CNDP_SENSITIVITY(id = 31, analysisType = AnalysisType.SENSITIVITY, algorithmType = AlgorithmType.CNDP_SENSITIVITY, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.VSL),
    CNDP_SENSITIVITY_SCAB_T(id = 32, analysisType = AnalysisType.SENSITIVITY_SCAB, algorithmType = AlgorithmType.CNDP_SENSITIVITY_SCAB, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.VSL),
    CNDP_SENSITIVITY_SCAB_U(id = 33, analysisType = AnalysisType.SENSITIVITY_SCAB, algorithmType = AlgorithmType.CNDP_SENSITIVITY_SCAB, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.VSL),
    CNDP_SENSITIVITY_REDNESS_T(id = 34, analysisType = AnalysisType.SENSITIVITY_REDNESS, algorithmType = AlgorithmType.CNDP_SENSITIVITY_REDNESS, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.VSL),
    CNDP_SENSITIVITY_REDNESS_U(id = 35, analysisType = AnalysisType.SENSITIVITY, algorithmType = AlgorithmType.CNDP_SENSITIVITY_REDNESS, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.VSL),
    CNDP_SENSITIVITY_SCALING_T(id = 36, analysisType = AnalysisType.SENSITIVITY_SCALING, algorithmType = AlgorithmType.CNDP_SENSITIVITY_SCALING, capturedZoneCode = CapturedZoneCode.T_ZONE, ledInfo = LedInfo.VSL),
    CNDP_SENSITIVITY_SCALING_U(id = 37, analysisType = AnalysisType.SENSITIVITY_SCALING, algorithmType = AlgorithmType.CNDP_SENSITIVITY_SCALING, capturedZoneCode = CapturedZoneCode.U_ZONE, ledInfo = LedInfo.VSL);

    companion object {
        /**
         * Unknown ids return NONE instead of throwing, so a NONE result can also mean the id was
         * not found.
         */
        fun fromId(id: Int) = values().find { it.id == id } ?: NONE

        /**
         * This is the shared base for the two lists below, which are built from it when the
         * companion initialises, so editing it changes both.
         */
        val ffaDiagnosisList = listOf(
            FFA_PORE,
            FFA_WRINKLE, FFA_DARK_CIRCLE, FFA_SPOT)
        /**
         * Holds 16 entries: the four FFA steps, then all twelve CMA steps in id order.
         */
        val cmaDiagnosisList = ffaDiagnosisList + listOf(
            CMA_HYDRATION_T, CMA_HYDRATION_U,
            CMA_SEBUM_T, CMA_SEBUM_U,
            CMA_PORE_T, CMA_PORE_U,
            CMA_IMPURITY_T, CMA_IMPURITY_U,
            CMA_WRINKLE_LEFT_VSL, CMA_WRINKLE_LEFT_UVL,
            CMA_WRINKLE_RIGHT_VSL, CMA_WRINKLE_RIGHT_UVL
        )
        /**
         * Holds 21 entries: the four FFA steps, CNDP ids 17 to 30, and the three sensitivity U
         * entries. CNDP_SENSITIVITY and the sensitivity T entries are not included.
         */
        val cndpDiagnosisList = ffaDiagnosisList + listOf(
            CNDP_HYDRATION_T, CNDP_HYDRATION_U,
            CNDP_SEBUM_T, CNDP_SEBUM_U,
            CNDP_PORE_T, CNDP_PORE_U, CNDP_SPOT_T, CNDP_SPOT_U,
            CNDP_IMPURITY_T,CNDP_IMPURITY_U,
            CNDP_WRINKLE_LEFT_VSL, CNDP_WRINKLE_LEFT_UVL,CNDP_WRINKLE_RIGHT_VSL, CNDP_WRINKLE_RIGHT_UVL,
            CNDP_SENSITIVITY_SCAB_U, CNDP_SENSITIVITY_REDNESS_U, CNDP_SENSITIVITY_SCALING_U,
        )

        val vslBasedSensitivityList = listOf<DiagnosisType>()
        val xplBasedSensitivityList = listOf(
            CNDP_SENSITIVITY_REDNESS_U
        )
        /**
         * Holds only CNDP_SENSITIVITY_REDNESS_U, since the VSL list is empty; any VSL entries
         * added later would come first.
         */
        val sensitivityList = vslBasedSensitivityList + xplBasedSensitivityList
    }
}
