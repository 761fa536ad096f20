/*
 * Stand-in for libMPMP, the native half of org.torravik.media.MPMP, which draws each player's
 * video into Unity's texture and calls Unity back. Neither Unity nor a GL renderer runs here:
 * this stand-in makes a texture name per player and reports each event, size and draw through
 * android.util.Log (tag "MPMP.native"), where the host would receive them.
 */
#include <jni.h>
#include <stdio.h>

#define MAX_PLAYERS 256

static jint texture_names[MAX_PLAYERS];
static jint next_texture_name = 1;

static void report(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "MPMP.native"),
                                (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_org_torravik_media_MPMP_NativeNewMediaPlayer(JNIEnv *env, jobject self, jint p, jobject mp)
{
    texture_names[p % MAX_PLAYERS] = 0;
}

JNIEXPORT void JNICALL Java_org_torravik_media_MPMP_NativeInitGLComponents(JNIEnv *env, jobject self, jint p)
{
    texture_names[p % MAX_PLAYERS] = next_texture_name++;
}

JNIEXPORT jint JNICALL Java_org_torravik_media_MPMP_NativeGetSurfaceTexture(JNIEnv *env, jobject self, jint p)
{
    return texture_names[p % MAX_PLAYERS];
}

JNIEXPORT void JNICALL Java_org_torravik_media_MPMP_NativeManagedCallback(JNIEnv *env, jobject self, jint p, jint e)
{
    char text[64];
    snprintf(text, sizeof text, "player %d event %d", p, e);
    report(env, text);
}

JNIEXPORT void JNICALL Java_org_torravik_media_MPMP_NativeSetVideoSize(JNIEnv *env, jobject self, jint p, jint width, jint height)
{
    char text[64];
    snprintf(text, sizeof text, "player %d size %dx%d", p, width, height);
    report(env, text);
}

JNIEXPORT void JNICALL Java_org_torravik_media_MPMP_NativeDraw(JNIEnv *env, jobject self, jint p, jfloatArray transformMatrix)
{
    char text[64];
    snprintf(text, sizeof text, "player %d draw", p);
    report(env, text);
}

JNIEXPORT void JNICALL Java_org_torravik_media_MPMP_NativeDestroyMediaPlayer(JNIEnv *env, jobject self, jint p)
{
    texture_names[p % MAX_PLAYERS] = 0;
}
