/*
 * Stand-in for the Perto terminal's buzzer library (PertoSdkBuzzerNativeLayer): a tone sounds
 * for its duration from SetTone, and GetStatus tells whether it still does.
 */
#include "device.h"

#include <stdio.h>
#include <time.h>

static double tone_end;

static double now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000.0 + t.tv_nsec / 1e6;
}

JNIEXPORT jint JNICALL SDK(PertoBuzzer, nativeSetTone)(JNIEnv *env, jobject self, jint duration, jint intensity) {
    char d[16], i[16];
    snprintf(d, sizeof d, "%d", duration);
    snprintf(i, sizeof i, "%d", intensity);
    dev_log("SetTone", d, i, NULL);
    int code = dev_answer("SetTone", 0, NULL, 0);
    if (code == 0) tone_end = now_ms() + duration;
    return code;
}

JNIEXPORT jint JNICALL SDK(PertoBuzzer, nativeGetStatus)(JNIEnv *env, jobject self) {
    dev_log("GetStatus", NULL);
    int code = dev_answer("GetStatus", 0, NULL, 0);
    dev_set_int(env, self, "status", now_ms() < tone_end ? 1 : 0);
    return code;
}
