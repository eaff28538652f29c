/* Stand-in for libYUVWrapper.so (libyuv conversions for the flycamera views): the conversions are
 * done here in plain C; GLUtils.readPixels (a pixel-buffer read-back) does nothing, as no GL
 * renders here. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static unsigned char clamp(int v) { return (unsigned char) (v < 0 ? 0 : (v > 255 ? 255 : v)); }

static void nv21_scale(const unsigned char *src, unsigned char *dst, int w, int h, int dw, int dh) {
    for (int y = 0; y < dh; y++)
        for (int x = 0; x < dw; x++)
            dst[y * dw + x] = src[(y * h / dh) * w + (x * w / dw)];
    const unsigned char *suv = src + w * h;
    unsigned char *duv = dst + dw * dh;
    for (int y = 0; y < dh / 2; y++)
        for (int x = 0; x < dw / 2; x++) {
            int sy = y * (h / 2) / (dh / 2), sx = x * (w / 2) / (dw / 2);
            duv[y * dw + 2 * x] = suv[sy * w + 2 * sx];
            duv[y * dw + 2 * x + 1] = suv[sy * w + 2 * sx + 1];
        }
}

JNIEXPORT void JNICALL Java_com_renvozo_flycamera_LibYUVWrapper_ARGB8888ToNV12(
        JNIEnv *env, jclass cls, jbyteArray rgba, jbyteArray nv21, jint w, jint h) {
    jbyte *in = (*env)->GetByteArrayElements(env, rgba, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, nv21, NULL);
    const unsigned char *p = (const unsigned char *) in;
    unsigned char *y = (unsigned char *) out, *vu = (unsigned char *) out + w * h;
    for (int j = 0; j < h; j++)
        for (int i = 0; i < w; i++) {
            const unsigned char *px = p + 4 * (j * w + i);
            int r = px[0], g = px[1], b = px[2];
            y[j * w + i] = clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            if (!(j & 1) && !(i & 1)) {
                vu[(j / 2) * w + i] = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                vu[(j / 2) * w + i + 1] = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            }
        }
    (*env)->ReleaseByteArrayElements(env, rgba, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, nv21, out, 0);
}

JNIEXPORT void JNICALL Java_com_renvozo_flycamera_LibYUVWrapper_NV21Scale(
        JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jint w, jint h, jint dw, jint dh) {
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    nv21_scale((const unsigned char *) in, (unsigned char *) out, w, h, dw, dh);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
}

JNIEXPORT void JNICALL Java_com_renvozo_flycamera_LibYUVWrapper_NV21ToRGBARotateScale(
        JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jint w, jint h, jint dw, jint dh,
        jint rotation, jboolean flipH, jboolean flipV, jbyteArray tmp) {
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    unsigned char *scaled = (unsigned char *) in;
    jbyte *t = NULL;
    if (dw != w || dh != h) {
        t = (*env)->GetByteArrayElements(env, tmp, NULL);
        scaled = (unsigned char *) t;
        nv21_scale((const unsigned char *) in, scaled, w, h, dw, dh);
    }
    int ow = (rotation == 90 || rotation == 270) ? dh : dw;
    int oh = (rotation == 90 || rotation == 270) ? dw : dh;
    unsigned char *o = (unsigned char *) out;
    for (int j = 0; j < dh; j++)
        for (int i = 0; i < dw; i++) {
            int yy = scaled[j * dw + i] - 16;
            int v = scaled[dw * dh + (j / 2) * dw + (i & ~1)] - 128;
            int u = scaled[dw * dh + (j / 2) * dw + (i & ~1) + 1] - 128;
            int c = 298 * (yy < 0 ? 0 : yy);
            int x = i, y = j, tx, ty;
            if (rotation == 90) { tx = dh - 1 - y; ty = x; }
            else if (rotation == 180) { tx = dw - 1 - x; ty = dh - 1 - y; }
            else if (rotation == 270) { tx = y; ty = dw - 1 - x; }
            else { tx = x; ty = y; }
            if (flipH) tx = ow - 1 - tx;
            if (flipV) ty = oh - 1 - ty;
            unsigned char *px = o + 4 * (ty * ow + tx);
            px[0] = clamp((c + 409 * v + 128) >> 8);
            px[1] = clamp((c - 100 * u - 208 * v + 128) >> 8);
            px[2] = clamp((c + 516 * u + 128) >> 8);
            px[3] = 255;
        }
    if (t) (*env)->ReleaseByteArrayElements(env, tmp, t, 0);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
}

JNIEXPORT void JNICALL Java_com_renvozo_flycamera_GLUtils_readPixels(
        JNIEnv *env, jclass cls, jint x, jint y, jint w, jint h, jint type, jint count, jint buffer) {
}
