/* Stand-in for the native library CMAJNIImageProCWCore (com.dratavo.jniimagepro.CMAMasking.
 * CMAJNIImageProCW), which is not available here: the skin region of interest is the whole image,
 * so getSkinROIJni writes the image unchanged to the output file. */
#include "standin.h"

JNIEXPORT jdouble JNICALL Java_com_dratavo_jniimagepro_CMAMasking_CMAJNIImageProCW_getSkinROIJni(
        JNIEnv *env, jobject self, jstring imageName, jstring outputName, jdouble wp, jdouble hp) {
    return copy_file(env, imageName, outputName);
}
