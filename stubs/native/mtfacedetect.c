/* Stand-in for the native library libmtfacedetect.so (not served anywhere): the natives of
   com.renvozo.core.facedetect.FaceDetector and MTFaceTracker. Detection and tracking report no face. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { jint maxFaceCount; } Detector;

static jlong create(void) {
    Detector *d = calloc(1, sizeof(Detector));
    d->maxFaceCount = 1;
    return (jlong) (intptr_t) d;
}

#define D(h) ((Detector *) (intptr_t) (h))
#define FD(name) Java_com_renvozo_core_facedetect_FaceDetector_##name
#define FT(name) Java_com_renvozo_core_facedetect_MTFaceTracker_##name

JNIEXPORT jlong JNICALL FD(nativeCreate)(JNIEnv *env, jclass cls) { return create(); }

JNIEXPORT jint JNICALL FD(nativeDetect)(JNIEnv *env, jclass cls, jlong h, jint code, jlong bitmap, jlong faceData, jfloat threshold) { return 0; }

JNIEXPORT jint JNICALL FD(nativeDetectBitmap)(JNIEnv *env, jclass cls, jlong h, jint code, jobject bitmap, jlong faceData, jfloat threshold) { return 0; }

JNIEXPORT jint JNICALL FD(nativeDetectWithOutFace)(JNIEnv *env, jclass cls, jlong h, jint code, jlong bitmap, jlong faceData, jfloatArray rects) { return 0; }

JNIEXPORT jint JNICALL FD(nativeDetectBitmapWithOutFace)(JNIEnv *env, jclass cls, jlong h, jint code, jobject bitmap, jlong faceData, jfloatArray rects) { return 0; }

JNIEXPORT jint JNICALL FD(nativeDetectData)(JNIEnv *env, jclass cls, jlong h, jint code, jlong faceData, jbyteArray data, jint format, jint width, jint height, jint mirror, jint orientation) { return 0; }

JNIEXPORT jint JNICALL FD(nativeDetectDataOutFace)(JNIEnv *env, jclass cls, jlong h, jint code, jlong faceData, jbyteArray data, jint format, jint width, jint height, jint mirror, jint orientation, jfloatArray rects) { return 0; }

JNIEXPORT void JNICALL FD(nativeSetMaxFaceCount)(JNIEnv *env, jclass cls, jlong h, jint count) { D(h)->maxFaceCount = count; }

JNIEXPORT jint JNICALL FD(nativeGetMaxFaceCount)(JNIEnv *env, jclass cls, jlong h) { return D(h)->maxFaceCount; }

JNIEXPORT jboolean JNICALL FD(nativeInit)(JNIEnv *env, jclass cls, jlong h, jobject context, jint option) { return JNI_TRUE; }

JNIEXPORT jlong JNICALL FT(nativeCreate)(JNIEnv *env, jclass cls) { return create(); }

JNIEXPORT jint JNICALL FT(nativeTracking)(JNIEnv *env, jclass cls, jlong h, jlong faceData, jbyteArray data, jint width, jint height, jint format, jint angle, jint mirror) { return 0; }

JNIEXPORT void JNICALL FT(nativeSetMaxFaceCount)(JNIEnv *env, jclass cls, jlong h, jint count) { D(h)->maxFaceCount = count; }

JNIEXPORT jint JNICALL FT(nativeGetMaxFaceCount)(JNIEnv *env, jclass cls, jlong h) { return D(h)->maxFaceCount; }

JNIEXPORT jboolean JNICALL FT(nativeInit)(JNIEnv *env, jclass cls, jlong h, jobject context) { return JNI_TRUE; }

JNIEXPORT void JNICALL FT(nativeStopTracking)(JNIEnv *env, jclass cls, jlong h) { }
