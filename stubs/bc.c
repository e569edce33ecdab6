/*
 * Stand-in for the Perto terminal's pinpad and card reader library (PertoSdkBCNativeLayer):
 * every call is logged and answered from script.txt; with no line for it a call returns 0,
 * and PPCheckEvent returns 1 (PP_PROCESSING, no event yet).
 */
#include "device.h"

#include <stdlib.h>

#define BC(name) JNIEXPORT jint JNICALL SDK(PertoBC, native##name)

static int call(JNIEnv *env, const char *name, jobject output, int n, jstring a, jstring b, jstring c) {
    char *args[3] = {NULL, NULL, NULL};
    jstring given[3] = {a, b, c};
    for (int i = 0; i < n; i++) args[i] = dev_str(env, given[i]);
    dev_log(name, args[0], args[1], args[2], NULL);
    for (int i = 0; i < n; i++) free(args[i]);
    return dev_answer_output(env, name, 0, output);
}

#define BC_NONE(name) BC(name)(JNIEnv *env, jobject self) { return call(env, #name, NULL, 0, NULL, NULL, NULL); }
#define BC_IN(name) BC(name)(JNIEnv *env, jobject self, jstring in) { return call(env, #name, NULL, 1, in, NULL, NULL); }
#define BC_OUT(name) BC(name)(JNIEnv *env, jobject self, jobject out) { return call(env, #name, out, 0, NULL, NULL, NULL); }
#define BC_IN_OUT(name) BC(name)(JNIEnv *env, jobject self, jstring in, jobject out) { return call(env, #name, out, 1, in, NULL, NULL); }

BC_IN(PPOpen)
BC_IN(PPClose)
BC_NONE(PPAbort)
BC_IN_OUT(PPGetInfo)
BC_IN_OUT(PPDefineWKPAN)
BC_IN(PPDisplay)
BC_IN(PPDisplayEx)
BC_NONE(PPStartGetKey)
BC_NONE(PPGetKey)
BC_IN(PPStartGetPIN)
BC_OUT(PPGetPin)
BC_IN(PPStartCheckEvent)
BC_IN_OUT(PPEncryptBuffer)
BC_IN_OUT(PPGetDUKPT)
BC_IN(PPStartChipDirect)
BC_OUT(PPChipDirect)
BC_IN(PPStartRemoveCard)
BC_OUT(PPRemoveCard)
BC_IN(PPStartGetCard)
BC_OUT(PPGetCard)
BC_NONE(PPResumeGetCard)
BC_IN(PPChangeParameter)
BC_OUT(PPGoOnChip)
BC_IN(PPTableLoadInit)
BC_IN(PPTableLoadRec)
BC_NONE(PPTableLoadEnd)
BC_IN_OUT(PPGetTimeStamp)

BC(PPCheckEvent)(JNIEnv *env, jobject self, jobject out) {
    dev_log("PPCheckEvent", NULL);
    return dev_answer_output(env, "PPCheckEvent", 1, out);
}

BC(PPStartGoOnChip)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c) {
    return call(env, "PPStartGoOnChip", NULL, 3, a, b, c);
}

BC(PPFinishChip)(JNIEnv *env, jobject self, jstring a, jstring b, jobject out) {
    return call(env, "PPFinishChip", out, 2, a, b, NULL);
}
