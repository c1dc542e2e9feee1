package com.dratavo.sdk.skin.analysis;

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
                return 9;
            case kCWDiagnosisMode_Pores:
                return 10;
            case kCWDiagnosisMode_Spots:
                return 11;
            case kCWDiagnosisMode_Acne:
                return 12;
            case kCWDiagnosisMode_Wrinkles_Detail:
                return 13;
            case kCWDiagnosisMode_Keratin:
                return 14;
            case kCWDiagnosisMode_Shine:
                return 15;
            case kCWDiagnosisMode_SensitivityREDNESS:
                return 34;

            // Wrinkles, FitzpatrickScale and any other unlisted mode fall back to 10, the Pores
            // ID, rather than failing. A null mode throws NullPointerException at the switch.
            default:
                return 10;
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
                return "sebum";
            case kCWDiagnosisMode_Pores:
                return "pores";
            case kCWDiagnosisMode_Spots:
                return "spots";
            case kCWDiagnosisMode_Acne:
                return "porphyrin";
            case kCWDiagnosisMode_Wrinkles_Detail:
                return "wrinkles";
            case kCWDiagnosisMode_Keratin:
                return "keratin";
            case kCWDiagnosisMode_Shine:
                return "shine";
            case kCWDiagnosisMode_SensitivityREDNESS:
                return "sensitivityredness";
            // Unlisted modes, including Wrinkles and FitzpatrickScale, fall back to "pores",
            // mirroring getAlgorithmIDOld.
            default:
                return "pores";
        }
    }

}
