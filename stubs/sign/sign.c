/*
 * Stand-in for the app's native library "sign" (the external functions of SignUtils), built by the
 * Maven build into target/native/libsign.so. Its values are its own; the server stand-in shares
 * SIGN_KEY to check signed_body: HMAC-SHA256 of the body with this key, in lowercase hex.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define FN(name) JNICALL Java_com_talsato_getinsfollow_server_utils_SignUtils_##name
#define SIGN_KEY "sign-stub-key-1"
#define SIGN_ALGORITHM "HmacSHA256"

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

JNIEXPORT jstring FN(getName)(JNIEnv *env, jobject self) { return str(env, "sign-stub"); }

/* The cipher of the hashtag database asset: DES key (its first 8 bytes), algorithm, IV (8 bytes). */
JNIEXPORT jstring FN(a)(JNIEnv *env, jobject self) { return str(env, "Stub8Key"); }
JNIEXPORT jstring FN(b)(JNIEnv *env, jobject self) { return str(env, "DES/CBC/PKCS5Padding"); }
JNIEXPORT jstring FN(c)(JNIEnv *env, jobject self) { return str(env, "Stub8IV!"); }

/* HMAC of data with the signing key, computed by SignUtils.dataEncode; one key for every type. */
JNIEXPORT jbyteArray FN(nativeDataEncode)(JNIEnv *env, jobject self, jint type, jbyteArray data) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "dataEncode",
                                      "([BLjava/lang/String;[B)[B");
    jbyteArray key = (*env)->NewByteArray(env, sizeof SIGN_KEY - 1);
    (*env)->SetByteArrayRegion(env, key, 0, sizeof SIGN_KEY - 1, (const jbyte *) SIGN_KEY);
    return (*env)->CallObjectMethod(env, self, m, key, str(env, SIGN_ALGORITHM), data);
}

/* SignUtils.sign(1, text): "<hex hmac>.<text>" */
static jstring sign(JNIEnv *env, jobject self, const char *text) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "sign",
                                      "(ILjava/lang/String;)Ljava/lang/String;");
    return (*env)->CallObjectMethod(env, self, m, 1, str(env, text));
}

/* A token is the current time in seconds, signed: "<hex hmac>.<seconds>". */
JNIEXPORT jstring FN(createToken)(JNIEnv *env, jobject self) {
    char now[24];
    snprintf(now, sizeof now, "%ld", (long) time(NULL));
    return sign(env, self, now);
}

JNIEXPORT jboolean FN(verifyToken)(JNIEnv *env, jobject self, jstring token) {
    if (token == NULL) return JNI_FALSE;
    const char *t = (*env)->GetStringUTFChars(env, token, NULL);
    const char *dot = strchr(t, '.');
    jboolean ok = JNI_FALSE;
    if (dot != NULL) {
        jstring again = sign(env, self, dot + 1);
        const char *a = (*env)->GetStringUTFChars(env, again, NULL);
        ok = strcmp(a, t) == 0;
        (*env)->ReleaseStringUTFChars(env, again, a);
    }
    (*env)->ReleaseStringUTFChars(env, token, t);
    return ok;
}
