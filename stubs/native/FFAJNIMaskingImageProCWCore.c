/* Stand-in for the native library FFAJNIMaskingImageProCWCore (com.dratavo.jniimagepro.FFAmasking.
 * JNIFFAMaskingImageProCW), which is not available here: the wide crop keeps the whole image, so
 * FFACropWideJni writes the image unchanged to the output file. */
#include "standin.h"

JNIEXPORT jdouble JNICALL Java_com_dratavo_jniimagepro_FFAmasking_JNIFFAMaskingImageProCW_FFACropWideJni(
        JNIEnv *env, jobject self, jstring imageName, jstring outputName) {
    return copy_file(env, imageName, outputName);
}
