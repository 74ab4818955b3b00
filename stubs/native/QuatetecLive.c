/*
 * Stand-in for libQuatetecLive, the vendor's native H.264 decode, GL drawing and recording
 * library behind com.android.player.PlayerActivity, which can't be had. A decoder handle counts
 * the frames it is given and asks for a redraw of each (JNI_NOTIFY_GL_REQUEST_RENDER), or reports
 * JNI_NOTIFY_DECODE_ERROR for a frame without a start code; it decodes nothing. The GL calls draw
 * nothing. The recorder writes the header and the video frames as given to the file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <pthread.h>

#define JNI_NOTIFY_GL_REQUEST_RENDER 16
#define JNI_NOTIFY_DECODE_ERROR 17
#define FN(name) Java_com_android_player_PlayerActivity_##name

struct decoder {
    int format;
    long frames;
};

static struct decoder decoders[4];
static FILE *record_file;
static pthread_mutex_t record_lock = PTHREAD_MUTEX_INITIALIZER;

static void notify(JNIEnv *env, jclass cls, const char *msg, int code)
{
    jmethodID on_notify = (*env)->GetStaticMethodID(env, cls, "onNotify", "(Ljava/lang/String;I)V");
    (*env)->CallStaticVoidMethod(env, cls, on_notify, (*env)->NewStringUTF(env, msg), code);
}

static void record_write(JNIEnv *env, jbyteArray data, jint size)
{
    pthread_mutex_lock(&record_lock);
    if (record_file != NULL) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        fwrite(bytes, 1, size, record_file);
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    }
    pthread_mutex_unlock(&record_lock);
}

JNIEXPORT void JNICALL FN(setJvm)(JNIEnv *env, jclass cls) {}

JNIEXPORT jlong JNICALL FN(getDecoderAddr)(JNIEnv *env, jclass cls, jint index)
{
    return (jlong)(intptr_t)&decoders[index];
}

JNIEXPORT void JNICALL FN(initialDecode)(JNIEnv *env, jclass cls, jint format, jlong handle)
{
    struct decoder *d = (struct decoder *)(intptr_t)handle;
    d->format = format;
    d->frames = 0;
}

JNIEXPORT void JNICALL FN(frameDecode)(JNIEnv *env, jclass cls, jbyteArray frame, jint size, jlong handle)
{
    struct decoder *d = (struct decoder *)(intptr_t)handle;
    jbyte b[4] = {1, 1, 0, 0}; /* bytes past a short frame match no start code */
    char msg[64];
    (*env)->GetByteArrayRegion(env, frame, 0, size < 4 ? size : 4, b);
    d->frames++;
    snprintf(msg, sizeof msg, "frame %ld", d->frames);
    if (b[0] == 0 && b[1] == 0 && (b[2] == 1 || (b[2] == 0 && b[3] == 1)))
        notify(env, cls, msg, JNI_NOTIFY_GL_REQUEST_RENDER);
    else
        notify(env, cls, msg, JNI_NOTIFY_DECODE_ERROR);
}

JNIEXPORT void JNICALL FN(codecDeAlloc2)(JNIEnv *env, jclass cls, jlong handle)
{
    ((struct decoder *)(intptr_t)handle)->frames = 0;
}

JNIEXPORT void JNICALL FN(initGLES)(JNIEnv *env, jclass cls, jstring tag1, jstring tag2, jlong handle) {}
JNIEXPORT void JNICALL FN(initGLESBuffer)(JNIEnv *env, jclass cls, jlong handle) {}
JNIEXPORT void JNICALL FN(gldrawFrame)(JNIEnv *env, jclass cls, jlong handle) {}
JNIEXPORT void JNICALL FN(releaseGLES)(JNIEnv *env, jclass cls, jlong handle) {}
JNIEXPORT jint JNICALL FN(getTextureId)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jboolean JNICALL FN(initRecoder)(JNIEnv *env, jclass cls, jstring fileDir, jint width, jint height, jint sr)
{
    const char *path = (*env)->GetStringUTFChars(env, fileDir, NULL);
    pthread_mutex_lock(&record_lock);
    if (record_file != NULL)
        fclose(record_file);
    record_file = fopen(path, "wb");
    jboolean opened = record_file != NULL;
    pthread_mutex_unlock(&record_lock);
    (*env)->ReleaseStringUTFChars(env, fileDir, path);
    return opened;
}

/* The header is written only while a file is open; before initRecoder it is dropped. */
JNIEXPORT jint JNICALL FN(setH264Header)(JNIEnv *env, jclass cls, jbyteArray header, jint size, jint pixelsize, jlong handle)
{
    record_write(env, header, size);
    return size;
}

JNIEXPORT void JNICALL FN(recordVideo)(JNIEnv *env, jclass cls, jbyteArray data, jint size, jint frametype, jint flag, jlong handle)
{
    record_write(env, data, size);
}

/* Audio is not muxed: the file holds the H.264 stream only. */
JNIEXPORT void JNICALL FN(recordAudio)(JNIEnv *env, jclass cls, jbyteArray data, jint size, jlong handle) {}

JNIEXPORT jboolean JNICALL FN(StopRecoder)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&record_lock);
    jboolean was_open = record_file != NULL;
    if (was_open)
        fclose(record_file);
    record_file = NULL;
    pthread_mutex_unlock(&record_lock);
    return was_open;
}
