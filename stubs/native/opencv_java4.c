/* Stand-in for OpenCV's native library opencv_java4 (the org.opencv:opencv package serves it for
 * Android only), loaded by OpenCVLoader.initDebug and cndpanalysis/CameraActivity: the one native
 * call that loading makes. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_org_opencv_core_Core_getBuildInformation_10(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "OpenCV stand-in: no image processing");
}
