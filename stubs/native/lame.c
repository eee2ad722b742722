/*
 * Stands in for the app's LAME JNI library: MP3 decoder (hip_*) and encoder over Debian's libmp3lame.
 * Built once per class (LAME_CLASS=Lame2 -> libeffects, Lame -> libtracks); each .so keeps its own state.
 */
#include <jni.h>
#include <string.h>
#include <lame/lame.h>

#define JNAME2(c, n) Java_net_sourceforge_quaretor_##c##_##n
#define JNAME1(c, n) JNAME2(c, n)
#define F(n) JNAME1(LAME_CLASS, n)

static hip_t hip;
static mp3data_struct mp3data;
static int delay, padding;
static short left[4608], right[4608];
static lame_global_flags *gf;

/** Feeds length bytes (none when negative) and decodes at most one frame into left/right. */
static int decode(JNIEnv *env, jbyteArray buffer, jint length)
{
    jbyte *in = (*env)->GetByteArrayElements(env, buffer, NULL);
    int n = hip_decode1_headersB(hip, (unsigned char *) in, length > 0 ? length : 0, left, right,
            &mp3data, &delay, &padding);
    (*env)->ReleaseByteArrayElements(env, buffer, in, JNI_ABORT);
    if (n > 0 && mp3data.stereo == 1)
        memcpy(right, left, n * sizeof(short));
    /* samples per channel, 0 for more data, -1 once the input has ended */
    return n > 0 ? n : length < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL F(initializeDecoder)(JNIEnv *env, jclass c)
{
    if (hip)
        hip_decode_exit(hip);
    memset(&mp3data, 0, sizeof mp3data);
    hip = hip_decode_init();
    return hip ? 0 : -1;
}

JNIEXPORT jint JNICALL F(closeDecoder)(JNIEnv *env, jclass c)
{
    if (hip)
        hip_decode_exit(hip);
    hip = NULL;
    return 0;
}

JNIEXPORT jint JNICALL F(nativeConfigureDecoder)(JNIEnv *env, jclass c, jbyteArray buffer, jint length)
{
    decode(env, buffer, length);
    return mp3data.header_parsed ? 0 : -1;
}

JNIEXPORT jint JNICALL F(nativeDecodeInterleavedFrame)(JNIEnv *env, jclass c, jbyteArray buffer, jint length,
        jshortArray pcm)
{
    int n = decode(env, buffer, length);
    if (n > 0) {
        jshort *out = (*env)->GetShortArrayElements(env, pcm, NULL);
        for (int i = 0; i < n; i++) {
            out[2 * i] = left[i];
            out[2 * i + 1] = right[i];
        }
        (*env)->ReleaseShortArrayElements(env, pcm, out, 0);
    }
    return n;
}

JNIEXPORT jint JNICALL F(nativeDecodeFrame)(JNIEnv *env, jclass c, jbyteArray buffer, jint length,
        jshortArray leftPcm, jshortArray rightPcm)
{
    int n = decode(env, buffer, length);
    if (n > 0) {
        (*env)->SetShortArrayRegion(env, leftPcm, 0, n, left);
        (*env)->SetShortArrayRegion(env, rightPcm, 0, n, right);
    }
    return n;
}

JNIEXPORT jint JNICALL F(getDecoderBitrate)(JNIEnv *env, jclass c) { return mp3data.bitrate; }
JNIEXPORT jint JNICALL F(getDecoderChannels)(JNIEnv *env, jclass c) { return mp3data.stereo; }
JNIEXPORT jint JNICALL F(getDecoderDelay)(JNIEnv *env, jclass c) { return delay; }
JNIEXPORT jint JNICALL F(getDecoderFrameSize)(JNIEnv *env, jclass c) { return mp3data.framesize; }
JNIEXPORT jint JNICALL F(getDecoderPadding)(JNIEnv *env, jclass c) { return padding; }
JNIEXPORT jint JNICALL F(getDecoderSampleRate)(JNIEnv *env, jclass c) { return mp3data.samplerate; }
JNIEXPORT jint JNICALL F(getDecoderTotalFrames)(JNIEnv *env, jclass c) { return mp3data.totalframes; }

JNIEXPORT jint JNICALL F(initializeEncoder)(JNIEnv *env, jclass c, jint sampleRate, jint channels)
{
    gf = lame_init();
    lame_set_in_samplerate(gf, sampleRate);
    lame_set_out_samplerate(gf, sampleRate);
    lame_set_num_channels(gf, channels);
    return gf ? 0 : -1;
}

JNIEXPORT void JNICALL F(setBitrate)(JNIEnv *env, jclass c, jint bitrate) { lame_set_brate(gf, bitrate); }
JNIEXPORT void JNICALL F(setEncoderPreset)(JNIEnv *env, jclass c, jint preset) { lame_set_preset(gf, preset); }
JNIEXPORT jint JNICALL F(initializeParams)(JNIEnv *env, jclass c) { return lame_init_params(gf); }

JNIEXPORT jint JNICALL F(encodeInterleaved)(JNIEnv *env, jclass c, jshortArray pcm, jint samples,
        jbyteArray mp3buf, jint size)
{
    jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_buffer_interleaved(gf, in, samples, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL F(encode)(JNIEnv *env, jclass c, jshortArray leftPcm, jshortArray rightPcm, jint samples,
        jbyteArray mp3buf, jint size)
{
    jshort *l = (*env)->GetShortArrayElements(env, leftPcm, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, rightPcm, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_buffer(gf, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    (*env)->ReleaseShortArrayElements(env, rightPcm, r, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, leftPcm, l, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL F(flushEncoder)(JNIEnv *env, jclass c, jbyteArray mp3buf, jint size)
{
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_flush(gf, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT jint JNICALL F(closeEncoder)(JNIEnv *env, jclass c)
{
    int r = lame_close(gf);
    gf = NULL;
    return r;
}
