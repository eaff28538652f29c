/* Stand-in for the native library libmtcrypt.so (not served anywhere): the encoders of com.renvozo.secret.MtSecret.
   Each XORs the UTF-8 bytes of its input with the key, repeated, and writes the result in Base64
   (URL-safe alphabet for the vs variants). No key leaves the input bytes as they are. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring encode(JNIEnv *env, jstring val, const char *key, int urlSafe) {
    const char *table = urlSafe ? "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
                                : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    const char *in = (*env)->GetStringUTFChars(env, val, NULL);
    size_t n = strlen(in), keyLength = key ? strlen(key) : 0, i, o = 0;
    unsigned char *bytes = malloc(n + 1);
    char *out = malloc(4 * (n / 3 + 1) + 1);
    for (i = 0; i < n; i++) {
        bytes[i] = (unsigned char) in[i] ^ (keyLength ? (unsigned char) key[i % keyLength] : 0);
    }
    (*env)->ReleaseStringUTFChars(env, val, in);
    for (i = 0; i < n; i += 3) {
        unsigned v = bytes[i] << 16 | (i + 1 < n ? bytes[i + 1] << 8 : 0) | (i + 2 < n ? bytes[i + 2] : 0);
        out[o++] = table[v >> 18 & 63];
        out[o++] = table[v >> 12 & 63];
        out[o++] = i + 1 < n ? table[v >> 6 & 63] : '=';
        out[o++] = i + 2 < n ? table[v & 63] : '=';
    }
    out[o] = 0;
    jstring result = (*env)->NewStringUTF(env, out);
    free(bytes);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_renvozo_secret_MtSecret_mtDesEncode(JNIEnv *env, jclass cls, jstring val, jstring key, jboolean vsencrypt, jboolean keyIndex) {
    const char *k = key ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
    jstring result = encode(env, val, k, vsencrypt);
    if (k) (*env)->ReleaseStringUTFChars(env, key, k);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_renvozo_secret_MtSecret_desVsEncode(JNIEnv *env, jclass cls, jstring val, jboolean vsencrypt) {
    return encode(env, val, NULL, vsencrypt);
}

JNIEXPORT jstring JNICALL Java_com_renvozo_secret_MtSecret_DesEncodeWithKeyIndex(JNIEnv *env, jclass cls, jstring val, jint keyIdx) {
    char key[16];
    snprintf(key, sizeof key, "%d", (int) keyIdx);
    return encode(env, val, key, 0);
}
