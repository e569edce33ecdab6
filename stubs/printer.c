/*
 * Stand-in for the Perto terminal's thermal printer library (PertoSdkPrinterNativeLayer): a
 * 58 mm printer whose paper is paper.txt in the device folder. Prepared text waits for
 * StartPrinting, raw text prints at once, images are copied beside it as image-N.png.
 */
#include "device.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define PRINTER(name) JNIEXPORT jint JNICALL SDK(PertoPrinter, name)
#define PERTO_INVALID_PARAMETER 3

static char *pending;
static int contrast = 50;

static int simple(const char *name) {
    dev_log(name, NULL);
    return dev_answer(name, 0, NULL, 0);
}

JNIEXPORT void JNICALL SDK(PertoPrinter, nativeInit)(JNIEnv *env, jobject self) {
    simple("Init");
}

PRINTER(nativeGetInfo)(JNIEnv *env, jobject self) {
    dev_set_int(env, self, "horizontalDPI", 203);
    dev_set_int(env, self, "verticalDPI", 203);
    dev_set_int(env, self, "lineHeight", 24);
    dev_set_int(env, self, "dotsPerLine", 384);
    dev_set_int(env, self, "bytesPerLine", 48);
    dev_set_int(env, self, "formFeedLines", 4);
    return simple("GetInfo");
}

PRINTER(nativePrinterFinalize)(JNIEnv *env, jobject self) { return simple("PrinterFinalize"); }
PRINTER(nativeGetHandle)(JNIEnv *env, jobject self) { return simple("GetHandle"); }
PRINTER(nativeCheckPrinterStatus)(JNIEnv *env, jobject self) { return simple("CheckPrinterStatus"); }
PRINTER(nativeCheckPaper)(JNIEnv *env, jobject self) { return simple("CheckPaper"); }
PRINTER(nativeReturnPaper)(JNIEnv *env, jobject self) { return simple("ReturnPaper"); }

static int with_int(const char *name, int value) {
    char arg[16];
    snprintf(arg, sizeof arg, "%d", value);
    dev_log(name, arg, NULL);
    return dev_answer(name, 0, NULL, 0);
}

PRINTER(nativeSetPaperType)(JNIEnv *env, jobject self, jint paper) {
    return with_int("SetPaperType", paper);
}

PRINTER(nativeMicroFeed)(JNIEnv *env, jobject self, jint lines) {
    int code = with_int("MicroFeed", lines);
    for (int i = 0; code == 0 && i < lines; i++) dev_paper("");
    return code;
}

PRINTER(nativeSetContrast)(JNIEnv *env, jobject self, jint value) {
    int code = with_int("SetContrast", value);
    if (code == 0) contrast = value;
    return code;
}

PRINTER(nativeGetContrast)(JNIEnv *env, jobject self) {
    int code = simple("GetContrast");
    if (code == 0) dev_set_int(env, self, "contrast", contrast);
    return code;
}

static int with_text(JNIEnv *env, const char *name, jstring s, char **text) {
    *text = dev_str(env, s);
    dev_log(name, *text, NULL);
    return dev_answer(name, 0, NULL, 0);
}

PRINTER(nativePrepareText)(JNIEnv *env, jobject self, jstring s) {
    char *text;
    int code = with_text(env, "PrepareText", s, &text);
    if (code == 0) {
        size_t have = pending ? strlen(pending) : 0;
        pending = realloc(pending, have + strlen(text) + 1);
        strcpy(pending + have, text);
    }
    free(text);
    return code;
}

PRINTER(nativeStartPrinting)(JNIEnv *env, jobject self) {
    int code = simple("StartPrinting");
    if (code == 0 && pending) {
        dev_paper(pending);
        free(pending);
        pending = NULL;
    }
    return code;
}

PRINTER(nativeResetPrinter)(JNIEnv *env, jobject self) {
    int code = simple("ResetPrinter");
    if (code == 0) {
        free(pending);
        pending = NULL;
    }
    return code;
}

PRINTER(nativePrepareRawText)(JNIEnv *env, jobject self, jstring s) {
    char *text;
    int code = with_text(env, "PrepareRawText", s, &text);
    if (code == 0) dev_paper(text);
    free(text);
    return code;
}

PRINTER(nativePrintImage)(JNIEnv *env, jobject self, jstring s) {
    char *source;
    int code = with_text(env, "PrintImage", s, &source);
    FILE *in = code == 0 ? fopen(source, "rb") : NULL;
    free(source);
    if (code != 0) return code;
    if (!in) return PERTO_INVALID_PARAMETER;
    char name[32], path[4096];
    int n = 0;
    do {
        snprintf(name, sizeof name, "image-%d.png", ++n);
        dev_path(path, sizeof path, name);
    } while (access(path, F_OK) == 0);
    FILE *out = fopen(path, "wb");
    char buf[8192];
    size_t got;
    while (out && (got = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, got, out);
    fclose(in);
    if (!out) return PERTO_INVALID_PARAMETER;
    fclose(out);
    char line[64];
    snprintf(line, sizeof line, "[%s]", name);
    dev_paper(line);
    return 0;
}
