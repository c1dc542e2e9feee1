/* Stand-in for the native library JNIMaskingImageProCWCore (com.dratavo.jniimagepro.masking.
 * JNIMaskingImageProCW), which is not available here: the masking calls that
 * sdk/skin/analysis/CWMaskingAnalysisTask makes draw no mask and return 0, and the skin tone
 * conversion returns an empty result. */
#include <jni.h>

#define MASK(name) JNIEXPORT jdouble JNICALL Java_com_dratavo_jniimagepro_masking_JNIMaskingImageProCW_##name

MASK(readMaskCNDPSkinWrinklesJni)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g,
        jstring h, jstring i, jstring j, jstring k, jstring l) { return 0; }
MASK(readMaskCNDPSkinImpuritiesJni)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g,
        jstring h, jstring i, jstring j, jstring k, jstring l) { return 0; }
MASK(readMaskCNDPSkinPoresJni)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g,
        jstring h, jstring i, jstring j) { return 0; }
MASK(readMaskCNDPSkinSpotsJni)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g,
        jstring h, jstring i, jstring j) { return 0; }
MASK(readMaskCNDPSkinKeratinJni)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d) { return 0; }
MASK(readMaskCNDPSkinSebumJni)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d) { return 0; }
MASK(readMaskCNDPSkinShineJni)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d) { return 0; }
MASK(readMaskCNDPSkinRednessJni)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d) { return 0; }

JNIEXPORT jstring JNICALL Java_com_dratavo_jniimagepro_masking_JNIMaskingImageProCW_skinTone2CNDPJni(
        JNIEnv *env, jobject self, jstring integFolder, jstring oxy, jstring ethnicity, jint ethnicityId) {
    return (*env)->NewStringUTF(env, "");
}
