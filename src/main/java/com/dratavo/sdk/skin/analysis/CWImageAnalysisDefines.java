package com.dratavo.sdk.skin.analysis;

import com.dratavo.sdk.skin.cloud.CWAnalysisCloudAPIJSONSet.CNDPAlgorithmID;

/**
 * Image Analysis에 필요한 정의들
 */
public class CWImageAnalysisDefines {

    public static final int ERROR_CODE_LICENSE_PERIOD = 94333;
    public static final String BASE_PASSWORD = "CH7950";
    public static final String PARAM_OPTIC = "optic_number";
    public static final String PARAM_PASSWORD = "password";
    /**
     * <p>The type of Image Analysis to be performed.</p>
     */
    public enum CWDiagnosisMode {
        /**<p>Oil is analyzed.</p>*/
        kCWDiagnosisMode_Sebum,
        /**<p>Pores are analyzed.</p>*/
        kCWDiagnosisMode_Pores,
        /**<p>Pigmentation is analyzed.</p>*/
        kCWDiagnosisMode_Spots,
        /**<p>Wrinkles are analyzed.</p>*/
        kCWDiagnosisMode_Wrinkles,
        /**<p>Detailed wrinkles are analyzed.</p>*/
        kCWDiagnosisMode_Wrinkles_Detail,
        /**<p>Acne is analyzed.</p>*/
        kCWDiagnosisMode_Acne,
        /**<p>Keratin is analyzed.</p>*/
        kCWDiagnosisMode_Keratin,
        /**<p>Shine is analyzed.</p>*/
        kCWDiagnosisMode_Shine,
        /**<p>SkinTone is analyzed.</p>*/
        kCWDiagnosisMode_FitzpatrickScale,
        /**<p>Sensitivity is analyzed.</p>*/
        kCWDiagnosisMode_SensitivityREDNESS
    }

    /**
     * 기존 Algorithm 번호를 {@link CWDiagnosisMode}에 맞게 바꿔줌.
     * @param diagnosisMode 진단모드
     * @return Algorithm ID (old).
     */
    public static int getAlgorithmIDOld(CWDiagnosisMode diagnosisMode) {
        // Maps each mode to its legacy numeric ID; the values match CNDPAlgorithmID (Sebum 9,
        // Pores 10, Spots 11, Acne 12, Wrinkles_Detail 13, Keratin 14, Shine 15,
        // SensitivityREDNESS 34), so change both together.
        switch (diagnosisMode) {
            case kCWDiagnosisMode_Sebum:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_SEBUM;
            case kCWDiagnosisMode_Pores:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_PORES;
            case kCWDiagnosisMode_Spots:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_SPOTS;
            case kCWDiagnosisMode_Acne:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_IMPURITY;
            case kCWDiagnosisMode_Wrinkles_Detail:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_WRINKLES;
            case kCWDiagnosisMode_Keratin:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_KERATIN;
            case kCWDiagnosisMode_Shine:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_SHINE;
            case kCWDiagnosisMode_SensitivityREDNESS:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_SENSITIVITY_REDNESS;

            // Wrinkles, FitzpatrickScale and any other unlisted mode fall back to 10, the Pores
            // ID, rather than failing. A null mode throws NullPointerException at the switch.
            default:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_PORES;
        }
    }
    /**
     * EU Algorithm 이름을 {@link CWDiagnosisMode}에 맞게 바꿔줌.
     * @param diagnosisMode 진단모드
     * @return Algorithm ID (EU).
     */
    public static String getAlgorithmIDEU(CWDiagnosisMode diagnosisMode) {
        // Names here must equal the *_EU constants in CNDPAlgorithmID; Acne maps to "porphyrin"
        // and Wrinkles_Detail, not Wrinkles, maps to "wrinkles".
        switch (diagnosisMode) {
            case kCWDiagnosisMode_Sebum:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_SEBUM_EU;
            case kCWDiagnosisMode_Pores:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_PORES_EU;
            case kCWDiagnosisMode_Spots:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_SPOTS_EU;
            case kCWDiagnosisMode_Acne:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_IMPURITY_EU;
            case kCWDiagnosisMode_Wrinkles_Detail:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_WRINKLES_EU;
            case kCWDiagnosisMode_Keratin:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_KERATIN_EU;
            case kCWDiagnosisMode_Shine:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_SHINE_EU;
            case kCWDiagnosisMode_SensitivityREDNESS:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_SENSITIVITY_REDNESS_EU;
            // Unlisted modes, including Wrinkles and FitzpatrickScale, fall back to "pores",
            // mirroring getAlgorithmIDOld.
            default:
                return CNDPAlgorithmID.ALGORITHM_ID_SKIN_PORES_EU;
        }
    }

}
