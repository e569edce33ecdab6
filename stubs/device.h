/*
 * Stand-in for the Perto terminal (printer, buzzer, pinpad and card reader) and its vendor
 * libraries, which cannot be had off the device. Shared part of the four stand-in libraries:
 * it works in the folder named by PERTO_DEVICE_DIR (the working directory when unset), logs
 * each native call to log.txt, answers from script.txt and prints onto paper.txt.
 */
#ifndef PERTO_DEVICE_H
#define PERTO_DEVICE_H

#include <jni.h>
#include <stddef.h>

#define SDK(cls, name) Java_com_welberex_pos_perto_1sdk_##cls##_##name

/* The path of a file in the device folder. */
void dev_path(char *buf, size_t size, const char *file);

/* Appends a line to log.txt: the call's name and its arguments (NULL ends them). */
void dev_log(const char *name, ...);

/* Takes the first line of script.txt for name and returns its code (dflt without one).
 * Where output is given, it gets the line's output, or stays empty. */
int dev_answer(const char *name, int dflt, char *output, size_t size);

/* Same, and sets psOutput of the PertoBCOutput when the line has an output. */
int dev_answer_output(JNIEnv *env, const char *name, int dflt, jobject bc_output);

/* Appends text to paper.txt, ending its line. */
void dev_paper(const char *text);

/* A Java string as UTF-8, to be freed with free(); "null" for null. */
char *dev_str(JNIEnv *env, jstring s);

void dev_set_int(JNIEnv *env, jobject obj, const char *field, int value);

#endif
