/* Shared by two stand-ins of the native image libraries (see build.sh): the JNI entry points the
 * app calls, built with gcc for this machine so that Robolectric's JVM can load them. */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <stdio.h>

/* Copies the file named by `from` to the file named by `to`; 0 on success, -1 on failure. */
static jdouble copy_file(JNIEnv *env, jstring from, jstring to) {
    const char *src = (*env)->GetStringUTFChars(env, from, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, to, NULL);
    jdouble result = -1;
    FILE *in = fopen(src, "rb");
    FILE *out = in ? fopen(dst, "wb") : NULL;
    if (in && out) {
        char buffer[65536];
        size_t n;
        result = 0;
        while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
            if (fwrite(buffer, 1, n, out) != n) {
                result = -1;
                break;
            }
        }
    }
    if (out && fclose(out) != 0) result = -1;
    if (in) fclose(in);
    (*env)->ReleaseStringUTFChars(env, from, src);
    (*env)->ReleaseStringUTFChars(env, to, dst);
    return result;
}

#endif
