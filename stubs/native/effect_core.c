/* Stand-in for the native library libeffect_core.so (not served anywhere): the natives of com.renvozo.core.JNIConfig.
   The legality check (nCheckSecurity) always refuses. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nInit(JNIEnv *env, jclass cls, jobject context, jobject assets, jstring apkPath, jstring tempPath) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nCheckDebug(JNIEnv *env, jclass cls, jobject context) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nSetMaterialDir(JNIEnv *env, jclass cls, jstring path) {
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_renvozo_core_JNIConfig_nGetNativeVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "1.1|1|stand-in");
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nCheckSecurity(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}
