/*
 * Holds the JSON key strings and the algorithm identifiers for cloud skin-analysis requests,
 * grouped in two nested classes of constants. Classes nested in an interface are implicitly public
 * and static, so callers reference them as CWAnalysisCloudAPIJSONSet.RequestParameters.X or
 * CNDPAlgorithmID.X without an instance. CNDPAlgorithmID carries two parallel ID sets, one numeric
 * and one string, and CWImageAnalysisDefines picks from one of them for each diagnosis mode.
 */
package com.dratavo.sdk.skin.cloud;

/**
 * 클라우드분석에 필요한 Json 형식들을 정의합니다.
 * */
public interface CWAnalysisCloudAPIJSONSet {
    /**
     * JSON field names for an analysis request. Each value is the literal key string, so renaming
     * a constant changes nothing, but changing its value changes the key written into the request.
     */
    class RequestParameters
    {
        public static final String JSON_AGE                         =   "age";
        public static final String JSON_DEVICE_MODEL_NAME           =   "device_model_name";
        public static final String JSON_DEVICE_TYPE                 =   "device_type";
        public static final String JSON_ETHNICITY                   =   "ethnicity";
        public static final String JSON_GENDER                      =   "gender";
        public static final String JSON_HUMIDITY                    =   "humidity";
        public static final String JSON_TEMPERATURE                 =   "temperature";
        public static final String JSON_OPTIC_NUMBER                =   "optic_number";
        public static final String JSON_IMAGE                       =   "image";
        public static final String JSON_SKIN_COLOR_GROUP            =   "skin_color_group";
        public static final String JSON_OS                          =   "os";
        public static final String JSON_UV_INDEX                    =   "uv_index";
        public static final String JSON_ALGORITHM_ID                =   "algorithm_id";
        public static final String JSON_CAPTURE_ZONE_CODE           =   "capture_zone_code";
        public static final String JSON_LATITUDE                    =   "latitude";
        public static final String JSON_LONGITUDE                   =   "longitude";
        public static final String JSON_COUNTRY_CODE                =   "country_code";
        public static final String JSON_TIME                        =   "time";
        public static final String JSON_DATE                        =   "date";
        public static final String JSON_LED_INFO                    =   "led_info";
        public static final String JSON_ACCESS_TOKEN                =   "access_token";
        public static final String JSON_CUSTOMER_ID                 =   "customer_id";
        public static final String JSON_SUBJECT_ID                  =   "subject_id";
        public static final String JSON_BATCH_ID                    =   "batch_id";
    }

    /**
     * getAlgorithmIDOld returns the numeric IDs and getAlgorithmIDEU returns the string names.
     * Both fall back to the pores entry for modes with no case, namely kCWDiagnosisMode_Wrinkles
     * and kCWDiagnosisMode_FitzpatrickScale.
     */
    class CNDPAlgorithmID
    {
        /**
         * The values do not follow declaration order: wrinkles is 13, while spots and impurity,
         * declared after it, are 11 and 12, and redness is 34. Acne mode maps to the impurity
         * value 12.
         */
        public final static int ALGORITHM_ID_SKIN_SEBUM             =   9;
        public final static int ALGORITHM_ID_SKIN_PORES             =   10;
        public final static int ALGORITHM_ID_SKIN_WRINKLES          =   13;
        public final static int ALGORITHM_ID_SKIN_SPOTS             =   11;
        public final static int ALGORITHM_ID_SKIN_IMPURITY          =   12;
        public final static int ALGORITHM_ID_SKIN_KERATIN           =   14;
        public final static int ALGORITHM_ID_SKIN_SHINE             =   15;
        public final static int ALGORITHM_ID_SKIN_SENSITIVITY_REDNESS =   34;

        /**
         * String counterparts of the numeric IDs above. The impurity entry, which Acne mode
         * reaches, carries a name that differs from its constant's.
         */
        public final static String ALGORITHM_ID_SKIN_SEBUM_EU             =   "sebum";
        public final static String ALGORITHM_ID_SKIN_PORES_EU             =   "pores";
        public final static String ALGORITHM_ID_SKIN_WRINKLES_EU          =   "wrinkles";
        public final static String ALGORITHM_ID_SKIN_SPOTS_EU             =   "spots";
        public final static String ALGORITHM_ID_SKIN_IMPURITY_EU          =   "porphyrin";
        public final static String ALGORITHM_ID_SKIN_KERATIN_EU           =   "keratin";
        public final static String ALGORITHM_ID_SKIN_SHINE_EU             =   "shine";
        public final static String ALGORITHM_ID_SKIN_SENSITIVITY_REDNESS_EU =   "sensitivityredness";
    }
}
