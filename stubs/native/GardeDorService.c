/*
 * Stand-in for the native library "GardeDorService" behind com.gardedor.define.net.URL, which is not in the
 * repository. It knows no real address, path or key: every answer comes from a setting that points at this
 * machine, or is a neutral numbered name.
 *   host(n)                 system property gardedor.host, else env GARDEDOR_HOST, else http://127.0.0.1:8080/
 *   partnerHost(n, uri)     system property gardedor.partnerHost, else the host above
 *   httpInterface(n)        "api/<n>"
 *   partnerHttpInterface(n) "partner/<n>"
 *   parameterKeys(n)        "k0", "k1", ... as many as the callers of request n read (table below)
 *   partnerImportantParameterValues(n, j)
 *                           system property gardedor.partnerValues (comma separated), else "partner0,secret0"
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* request number, number of form keys its callers send */
static const int KEY_COUNTS[][2] = {
    {0, 2},
    {2, 5},
    {4, 1},
    {5, 3},
    {6, 2},
    {7, 3},
    {8, 11},
    {9, 11},
    {10, 3},
    {11, 3},
    {12, 10},
    {13, 2},
    {14, 1},
    {15, 2},
    {16, 1},
    {17, 1},
    {18, 3},
    {19, 1},
    {20, 3},
    {21, 10},
    {22, 1},
    {23, 2},
    {24, 3},
    {25, 2},
    {26, 2},
    {27, 1},
    {28, 1},
    {29, 3},
    {30, 2},
    {31, 6},
    {32, 8},
    {33, 10},
    {34, 3},
    {35, 2},
    {36, 1},
    {37, 8},
    {38, 3},
    {39, 3},
    {40, 2},
    {41, 1},
    {42, 2},
    {43, 2},
    {44, 3},
    {45, 3},
    {46, 3},
    {47, 3},
    {48, 1},
    {49, 1},
    {50, 7},
    {51, 3},
    {53, 2},
    {150, 1},
    {151, 2},
    {152, 2},
    {153, 2},
    {200, 3},
    {6000, 1},
};

static jstring property(JNIEnv *env, const char *name, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
    return value != NULL ? value : (*env)->NewStringUTF(env, fallback);
}

static jstring host(JNIEnv *env) {
    const char *fromEnv = getenv("GARDEDOR_HOST");
    return property(env, "gardedor.host", fromEnv != NULL ? fromEnv : "http://127.0.0.1:8080/");
}

static jobjectArray newArray(JNIEnv *env, int count) {
    return (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jstring JNICALL Java_com_gardedor_define_net_URL_host(JNIEnv *env, jclass c, jint n) {
    return host(env);
}

JNIEXPORT jstring JNICALL Java_com_gardedor_define_net_URL_partnerHost(JNIEnv *env, jclass c, jint n, jstring uri) {
    jstring fallback = host(env);
    const char *text = (*env)->GetStringUTFChars(env, fallback, NULL);
    jstring value = property(env, "gardedor.partnerHost", text);
    (*env)->ReleaseStringUTFChars(env, fallback, text);
    return value;
}

JNIEXPORT jstring JNICALL Java_com_gardedor_define_net_URL_httpInterface(JNIEnv *env, jclass c, jint n) {
    char buffer[32];
    snprintf(buffer, sizeof buffer, "api/%d", n);
    return (*env)->NewStringUTF(env, buffer);
}

JNIEXPORT jstring JNICALL Java_com_gardedor_define_net_URL_partnerHttpInterface(JNIEnv *env, jclass c, jint n) {
    char buffer[32];
    snprintf(buffer, sizeof buffer, "partner/%d", n);
    return (*env)->NewStringUTF(env, buffer);
}

JNIEXPORT jobjectArray JNICALL Java_com_gardedor_define_net_URL_parameterKeys(JNIEnv *env, jclass c, jint n) {
    int count = 0;
    for (size_t i = 0; i < sizeof KEY_COUNTS / sizeof KEY_COUNTS[0]; i++) {
        if (KEY_COUNTS[i][0] == n) count = KEY_COUNTS[i][1];
    }
    jobjectArray keys = newArray(env, count);
    for (int i = 0; i < count; i++) {
        char buffer[16];
        snprintf(buffer, sizeof buffer, "k%d", i);
        (*env)->SetObjectArrayElement(env, keys, i, (*env)->NewStringUTF(env, buffer));
    }
    return keys;
}

JNIEXPORT jobjectArray JNICALL Java_com_gardedor_define_net_URL_partnerImportantParameterValues(JNIEnv *env, jclass c, jint n, jint j) {
    jstring setting = property(env, "gardedor.partnerValues", "partner0,secret0");
    const char *text = (*env)->GetStringUTFChars(env, setting, NULL);
    char *copy = strdup(text);
    (*env)->ReleaseStringUTFChars(env, setting, text);
    int count = 1;
    for (const char *p = copy; *p; p++) if (*p == ',') count++;
    jobjectArray values = newArray(env, count);
    char *rest = copy;
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, values, i, (*env)->NewStringUTF(env, strsep(&rest, ",")));
    }
    free(copy);
    return values;
}
