/*
 * Stand-in for the game's native engine (its physics and OpenGL renderer, not in this project):
 * it draws nothing. A touch starts a run, the next touch-up ends it; the run's length goes to the
 * shared buffer as the result and the game is sent back to the menu.
 */
#include <jni.h>

/* The GameData slots used here; these mirror GameData.java. */
#define task_back_to_menu 8
#define task_sound_skiing 16
#define task_sound_start 19
#define game_mseconds 20
#define game_jump_distance 21

#define FN(name) Java_com_jallarix_worldwintergames2018_OpenGL2Lib_##name

static jint *values;
static jint textures[2];
static jfloat tilt[3];
static volatile int touching, ended;
static double start = -1;

static void clear_run(void) {
    touching = 0;
    ended = 0;
    start = -1;
}

JNIEXPORT void JNICALL FN(nativeInitialize)(JNIEnv *env, jclass cls, jobject buffer) {
    values = (*env)->GetDirectBufferAddress(env, buffer);
    clear_run();
}

JNIEXPORT void JNICALL FN(nativeCreate)(JNIEnv *env, jclass cls) { clear_run(); }
JNIEXPORT void JNICALL FN(nativeClearData)(JNIEnv *env, jclass cls) { clear_run(); }
JNIEXPORT void JNICALL FN(nativeRender)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL FN(nativeDelete)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL FN(nativeSetViewPort)(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL FN(nativeTouchBegin)(JNIEnv *env, jclass cls, jfloat x0, jfloat y0,
                                            jfloat x1, jfloat y1, jint num) {
    if (!ended) touching = 1;
}

JNIEXPORT void JNICALL FN(nativeTouchEnded)(JNIEnv *env, jclass cls, jfloat x0, jfloat y0,
                                            jfloat x1, jfloat y1, jint num) {
    if (touching) ended = 1;
}

JNIEXPORT void JNICALL FN(nativeTouchMoved)(JNIEnv *env, jclass cls, jfloat x0, jfloat y0,
                                            jfloat x1, jfloat y1, jint num) {}

JNIEXPORT void JNICALL FN(nativeAccelerometer)(JNIEnv *env, jclass cls, jfloat ax, jfloat ay,
                                               jfloat az) {
    tilt[0] = ax;
    tilt[1] = ay;
    tilt[2] = az;
}

JNIEXPORT void JNICALL FN(nativeRunTask)(JNIEnv *env, jclass cls, jdouble seconds) {
    if (!values) return;
    if (ended) {
        jint ms = start < 0 ? 0 : (jint)((seconds - start) * 1000);
        values[game_mseconds] = ms;
        values[game_jump_distance] = ms;
        values[task_back_to_menu] = 1;
        clear_run();
    } else if (touching) {
        if (start < 0) {
            start = seconds;
            values[task_sound_start] = 1;
        } else {
            values[task_sound_skiing] = 1;
        }
    }
}

JNIEXPORT void JNICALL FN(nativeSetTexture)(JNIEnv *env, jclass cls, jint id, jint tex) {
    if (id >= 0 && id < 2) textures[id] = tex;
}

JNIEXPORT jobjectArray JNICALL FN(nativeGetValues)(JNIEnv *env, jclass cls) {
    jobjectArray names = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, names, 0, (*env)->NewStringUTF(env, "snow.png"));
    return names;
}

JNIEXPORT jintArray JNICALL FN(nativeGetTexIds)(JNIEnv *env, jclass cls) {
    jint ids[1] = {1};
    jintArray arr = (*env)->NewIntArray(env, 1);
    (*env)->SetIntArrayRegion(env, arr, 0, 1, ids);
    return arr;
}
