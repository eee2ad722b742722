/* Stands in for the app's OGG Vorbis encoder library: vorbis.VorbisEncoder over Debian's libvorbisenc and libogg. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <vorbis/vorbisenc.h>

typedef struct {
    vorbis_info vi;
    vorbis_comment vc;
    vorbis_dsp_state vd;
    vorbis_block vb;
    ogg_stream_state os;
    int channels;
    unsigned char *out; /* pages not yet handed to Java */
    long len, cap;
} encoder;

static void append(encoder *e, const unsigned char *data, long n)
{
    if (e->len + n > e->cap) {
        e->cap = 2 * (e->len + n);
        e->out = realloc(e->out, e->cap);
    }
    memcpy(e->out + e->len, data, n);
    e->len += n;
}

static void appendPage(encoder *e, ogg_page *og)
{
    append(e, og->header, og->header_len);
    append(e, og->body, og->body_len);
}

/** Runs the analysis on what was written, collects the finished pages and hands them over as a byte[]. */
static jbyteArray drain(JNIEnv *env, encoder *e, int flush)
{
    ogg_packet op;
    ogg_page og;
    while (vorbis_analysis_blockout(&e->vd, &e->vb) == 1) {
        vorbis_analysis(&e->vb, NULL);
        vorbis_bitrate_addblock(&e->vb);
        while (vorbis_bitrate_flushpacket(&e->vd, &op))
            ogg_stream_packetin(&e->os, &op);
    }
    while (flush ? ogg_stream_flush(&e->os, &og) : ogg_stream_pageout(&e->os, &og))
        appendPage(e, &og);
    jbyteArray bytes = (*env)->NewByteArray(env, e->len);
    (*env)->SetByteArrayRegion(env, bytes, 0, e->len, (jbyte *) e->out);
    e->len = 0;
    return bytes;
}

JNIEXPORT jlong JNICALL Java_vorbis_VorbisEncoder_init(JNIEnv *env, jclass c, jint sampleRate, jint channels,
        jfloat quality)
{
    encoder *e = calloc(1, sizeof *e);
    ogg_packet id, comment, code;
    ogg_page og;
    e->channels = channels;
    vorbis_info_init(&e->vi);
    vorbis_encode_init_vbr(&e->vi, channels, sampleRate, quality);
    vorbis_comment_init(&e->vc);
    vorbis_analysis_init(&e->vd, &e->vi);
    vorbis_block_init(&e->vd, &e->vb);
    ogg_stream_init(&e->os, rand());
    vorbis_analysis_headerout(&e->vd, &e->vc, &id, &comment, &code);
    ogg_stream_packetin(&e->os, &id);
    ogg_stream_packetin(&e->os, &comment);
    ogg_stream_packetin(&e->os, &code);
    /* the header pages wait in out for the first encode() */
    while (ogg_stream_flush(&e->os, &og))
        appendPage(e, &og);
    return (jlong) (intptr_t) e;
}

JNIEXPORT jbyteArray JNICALL Java_vorbis_VorbisEncoder_process(JNIEnv *env, jclass c, jlong handle,
        jshortArray interleaved, jint numShorts)
{
    encoder *e = (encoder *) (intptr_t) handle;
    int frames = numShorts / e->channels;
    if (frames > 0) { /* writing 0 frames would end the stream */
        float **buffer = vorbis_analysis_buffer(&e->vd, frames);
        jshort *in = (*env)->GetShortArrayElements(env, interleaved, NULL);
        for (int i = 0; i < frames; i++)
            for (int ch = 0; ch < e->channels; ch++)
                buffer[ch][i] = in[i * e->channels + ch] / 32768.0f;
        (*env)->ReleaseShortArrayElements(env, interleaved, in, JNI_ABORT);
        vorbis_analysis_wrote(&e->vd, frames);
    }
    return drain(env, e, 0);
}

JNIEXPORT jbyteArray JNICALL Java_vorbis_VorbisEncoder_end(JNIEnv *env, jclass c, jlong handle)
{
    encoder *e = (encoder *) (intptr_t) handle;
    vorbis_analysis_wrote(&e->vd, 0);
    jbyteArray bytes = drain(env, e, 1);
    ogg_stream_clear(&e->os);
    vorbis_block_clear(&e->vb);
    vorbis_dsp_clear(&e->vd);
    vorbis_comment_clear(&e->vc);
    vorbis_info_clear(&e->vi);
    free(e->out);
    free(e);
    return bytes;
}
