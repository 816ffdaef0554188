/*
 * Stand-in for the app's native-lib, which holds the translation API key (TranslateManager).
 * The key is not reproduced: getAPIKey returns an empty string; the replacement translation
 * service needs none.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_net_lorralia_colorfil_util_translate_TranslateManager_getAPIKey(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, "");
}
