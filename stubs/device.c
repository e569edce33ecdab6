/*
 * Stand-in for the Perto terminal and its vendor libraries: the shared part (device folder,
 * log.txt, script.txt and paper.txt). See device.h.
 */
#include "device.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

void dev_path(char *buf, size_t size, const char *file) {
    const char *dir = getenv("PERTO_DEVICE_DIR");
    snprintf(buf, size, "%s/%s", dir && *dir ? dir : ".", file);
}

static void append(const char *file, const char *text) {
    char path[4096];
    dev_path(path, sizeof path, file);
    FILE *f = fopen(path, "a");
    if (!f) return;
    fputs(text, f);
    size_t n = strlen(text);
    if (n == 0 || text[n - 1] != '\n') fputc('\n', f);
    fclose(f);
}

void dev_log(const char *name, ...) {
    size_t size = strlen(name) + 2;
    char *line = malloc(size);
    strcpy(line, name);
    va_list args;
    va_start(args, name);
    for (const char *arg; (arg = va_arg(args, const char *)) != NULL;) {
        size += strlen(arg) + 1;
        line = realloc(line, size);
        strcat(line, " ");
        strcat(line, arg);
    }
    va_end(args);
    pthread_mutex_lock(&lock);
    append("log.txt", line);
    pthread_mutex_unlock(&lock);
    free(line);
}

static char *read_all(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *text = malloc(n + 1);
    text[fread(text, 1, n, f)] = '\0';
    fclose(f);
    return text;
}

int dev_answer(const char *name, int dflt, char *output, size_t size) {
    char path[4096];
    int code = dflt;
    if (output) output[0] = '\0';
    dev_path(path, sizeof path, "script.txt");
    pthread_mutex_lock(&lock);
    char *text = read_all(path);
    size_t len = strlen(name);
    for (char *line = text; line && *line;) {
        char *end = strchr(line, '\n');
        char *next = end ? end + 1 : line + strlen(line);
        if (strncmp(line, name, len) == 0 && line[len] == ' ') {
            char *rest;
            code = (int) strtol(line + len + 1, &rest, 10);
            if (output && *rest == ' ') {
                size_t n = (end ? (size_t) (end - rest) : strlen(rest)) - 1;
                if (n > 0 && rest[n] == '\r') n--;
                if (n >= size) n = size - 1;
                memcpy(output, rest + 1, n);
                output[n] = '\0';
            }
            memmove(line, next, strlen(next) + 1);
            FILE *f = fopen(path, "wb");
            if (f) {
                fputs(text, f);
                fclose(f);
            }
            break;
        }
        line = next;
    }
    free(text);
    pthread_mutex_unlock(&lock);
    return code;
}

int dev_answer_output(JNIEnv *env, const char *name, int dflt, jobject bc_output) {
    char output[8192];
    int code = dev_answer(name, dflt, output, sizeof output);
    if (output[0] && bc_output) {
        jclass cls = (*env)->GetObjectClass(env, bc_output);
        jfieldID field = (*env)->GetFieldID(env, cls, "psOutput", "Ljava/lang/String;");
        (*env)->SetObjectField(env, bc_output, field, (*env)->NewStringUTF(env, output));
    }
    return code;
}

void dev_paper(const char *text) {
    pthread_mutex_lock(&lock);
    append("paper.txt", text);
    pthread_mutex_unlock(&lock);
}

char *dev_str(JNIEnv *env, jstring s) {
    if (!s) return strdup("null");
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

void dev_set_int(JNIEnv *env, jobject obj, const char *field, int value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, field, "I"), value);
}
