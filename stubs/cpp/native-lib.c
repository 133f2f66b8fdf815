/* Plain stand-in for the platform SDK (device SDK + vendor cloud), not the real one: each NativeApi
 * external fun is handed, with its arguments as they are, to the static method of the same name in
 * the Java class platformsdk.PlatformSdk (stubs/java), and its result is returned. */
#include <jni.h>

/* Resolved in JNI_OnLoad with the class loader of NativeApi (under Robolectric: the sandbox's). */
static jclass g_sdk;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    jclass local = (*env)->FindClass(env, "platformsdk/PlatformSdk");
    if (local == NULL) {
        return JNI_ERR;
    }
    g_sdk = (jclass) (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return JNI_VERSION_1_6;
}

#define API(ret, name) JNIEXPORT ret JNICALL Java_com_ys7_mobilesensor_platformmng_NativeApi_##name
/* Looks the Java method up; if it is missing, NoSuchMethodError is pending and `fail` is returned. */
#define SDK(name, sig, fail) \
    jmethodID mid = (*env)->GetStaticMethodID(env, g_sdk, name, sig); \
    if (mid == NULL) return fail
#define STR "Ljava/lang/String;"

API(void, enableLog)(JNIEnv *env, jobject thiz, jboolean enable) {
    SDK("enableLog", "(Z)V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid, enable);
}

API(void, setDebugFile)(JNIEnv *env, jobject thiz, jstring debugPath) {
    SDK("setDebugFile", "(" STR ")V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid, debugPath);
}

API(void, setCallback)(JNIEnv *env, jobject thiz, jobject nativeCB, jobject previewCB) {
    SDK("setCallback", "(Lcom/ys7/mobilesensor/platformmng/EzNativeCallback;"
        "Lcom/ys7/mobilesensor/platformmng/EzPreviewCallback;)V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid, nativeCB, previewCB);
}

API(jint, startNative)(JNIEnv *env, jobject thiz, jstring devPath, jstring devId, jstring devMasterKey,
                       jstring serverName, jint serverPort, jstring identifyCode) {
    SDK("startNative", "(" STR STR STR STR "I" STR ")I", -1);
    return (*env)->CallStaticIntMethod(env, g_sdk, mid, devPath, devId, devMasterKey, serverName,
                                       serverPort, identifyCode);
}

API(void, stopNative)(JNIEnv *env, jobject thiz) {
    SDK("stopNative", "()V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid);
}

API(jint, startPreview)(JNIEnv *env, jobject thiz, jint previewId) {
    SDK("startPreview", "(I)I", -1);
    return (*env)->CallStaticIntMethod(env, g_sdk, mid, previewId);
}

API(jint, stopPreview)(JNIEnv *env, jobject thiz, jint previewId) {
    SDK("stopPreview", "(I)I", -1);
    return (*env)->CallStaticIntMethod(env, g_sdk, mid, previewId);
}

API(void, stopAllPreview)(JNIEnv *env, jobject thiz) {
    SDK("stopAllPreview", "()V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid);
}

API(jint, statusReport)(JNIEnv *env, jobject thiz, jstring status) {
    SDK("statusReport", "(" STR ")I", -1);
    return (*env)->CallStaticIntMethod(env, g_sdk, mid, status);
}

API(void, pushAlarm)(JNIEnv *env, jobject thiz, jstring alarmPushJson, jint jsonLen) {
    SDK("pushAlarm", "(" STR "I)V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid, alarmPushJson, jsonLen);
}

API(void, sendAVData)(JNIEnv *env, jobject thiz, jbyteArray data, jint len, jint type, jlong timeStamp) {
    SDK("sendAVData", "([BIIJ)V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid, data, len, type, timeStamp);
}

API(void, setEncrypt)(JNIEnv *env, jobject thiz, jstring key) {
    SDK("setEncrypt", "(" STR ")V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid, key);
}

API(jint, getPreviewLines)(JNIEnv *env, jobject thiz) {
    SDK("getPreviewLines", "()I", 0);
    return (*env)->CallStaticIntMethod(env, g_sdk, mid);
}

API(jint, startAVCoder)(JNIEnv *env, jobject thiz, jstring encryptKey) {
    SDK("startAVCoder", "(" STR ")I", -1);
    return (*env)->CallStaticIntMethod(env, g_sdk, mid, encryptKey);
}

API(void, stopAVCoder)(JNIEnv *env, jobject thiz) {
    SDK("stopAVCoder", "()V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid);
}

API(void, getImgUploadUrls)(JNIEnv *env, jobject thiz, jstring requestInfo) {
    SDK("getImgUploadUrls", "(" STR ")V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid, requestInfo);
}

API(jlong, createBcdDetect)(JNIEnv *env, jobject thiz) {
    SDK("createBcdDetect", "()J", 0);
    return (*env)->CallStaticLongMethod(env, g_sdk, mid);
}

API(void, destroyBcdDetect)(JNIEnv *env, jobject thiz, jlong bcdID) {
    SDK("destroyBcdDetect", "(J)V", );
    (*env)->CallStaticVoidMethod(env, g_sdk, mid, bcdID);
}
