/*
 * Stand-in for the Perto terminal's key and crypto command library
 * (PertoSdkPertoCommandNativeLayer): calls are logged and answered from script.txt.
 */
#include "device.h"

#include <stdio.h>
#include <stdlib.h>

#define COMMAND(name) JNIEXPORT jint JNICALL SDK(PertoCommand, name)

static char *field(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    return dev_str(env, (jstring) (*env)->GetObjectField(env, obj, id));
}

COMMAND(nativePertoPPCryptoBuffer)(JNIEnv *env, jobject self, jobject crypto, jobject out) {
    jclass cls = (*env)->GetObjectClass(env, crypto);
    char algo[16], slot[16];
    snprintf(algo, sizeof algo, "%d", (*env)->GetIntField(env, crypto, (*env)->GetFieldID(env, cls, "algo", "I")));
    snprintf(slot, sizeof slot, "%d", (*env)->GetIntField(env, crypto, (*env)->GetFieldID(env, cls, "slot", "I")));
    char *key = field(env, crypto, "key"), *iv = field(env, crypto, "iv"), *buffer = field(env, crypto, "buffer");
    dev_log("PertoPPCryptoBuffer", algo, slot, key, iv, buffer, NULL);
    free(key);
    free(iv);
    free(buffer);
    return dev_answer_output(env, "PertoPPCryptoBuffer", 0, out);
}

COMMAND(nativePertoPPEraseKeys)(JNIEnv *env, jobject self) {
    dev_log("PertoPPEraseKeys", NULL);
    return dev_answer("PertoPPEraseKeys", 0, NULL, 0);
}
