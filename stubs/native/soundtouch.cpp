// Stands in for the SoundTouch Android library's native part: com.smp.soundtouchandroid.SoundTouch over
// Debian's libSoundTouch, 16-bit interleaved stereo in and out.
#include <jni.h>
#include <cstdint>
#include <vector>
#include <soundtouch/SoundTouch.h>

using soundtouch::SAMPLETYPE;

struct Shifter {
    soundtouch::SoundTouch st;
    std::vector<SAMPLETYPE> buffer;
};

#ifdef SOUNDTOUCH_INTEGER_SAMPLES
static SAMPLETYPE toSample(jshort s) { return s; }
static jshort toShort(SAMPLETYPE v) { return v; }
#else
static SAMPLETYPE toSample(jshort s) { return s / 32768.0f; }
static jshort toShort(SAMPLETYPE v) { v *= 32768.0f; return v > 32767 ? 32767 : v < -32768 ? -32768 : (jshort) v; }
#endif

extern "C" {

JNIEXPORT jlong JNICALL Java_com_smp_soundtouchandroid_SoundTouch_create(JNIEnv *, jclass, jint sampleRate,
        jint semitones)
{
    Shifter *s = new Shifter;
    s->st.setChannels(2);
    s->st.setSampleRate(sampleRate);
    s->st.setTempo(1.0);
    s->st.setPitchSemiTones(semitones);
    return (jlong) (intptr_t) s;
}

// A handle of 0 is an instance already released, which the streaming thread may still hold.
JNIEXPORT void JNICALL Java_com_smp_soundtouchandroid_SoundTouch_clear(JNIEnv *, jclass, jlong handle)
{
    if (handle)
        ((Shifter *) (intptr_t) handle)->st.clear();
}

JNIEXPORT void JNICALL Java_com_smp_soundtouchandroid_SoundTouch_release(JNIEnv *, jclass, jlong handle)
{
    delete (Shifter *) (intptr_t) handle;
}

JNIEXPORT void JNICALL Java_com_smp_soundtouchandroid_SoundTouch_put(JNIEnv *env, jclass, jlong handle,
        jshortArray interleaved, jint numShorts)
{
    Shifter *s = (Shifter *) (intptr_t) handle;
    if (!s)
        return;
    s->buffer.resize(numShorts);
    jshort *in = env->GetShortArrayElements(interleaved, NULL);
    for (int i = 0; i < numShorts; i++)
        s->buffer[i] = toSample(in[i]);
    env->ReleaseShortArrayElements(interleaved, in, JNI_ABORT);
    s->st.putSamples(s->buffer.data(), numShorts / 2);
}

JNIEXPORT jint JNICALL Java_com_smp_soundtouchandroid_SoundTouch_receive(JNIEnv *env, jclass, jlong handle,
        jshortArray out)
{
    Shifter *s = (Shifter *) (intptr_t) handle;
    if (!s)
        return 0;
    s->buffer.resize(env->GetArrayLength(out));
    int n = 2 * s->st.receiveSamples(s->buffer.data(), s->buffer.size() / 2);
    jshort *dst = env->GetShortArrayElements(out, NULL);
    for (int i = 0; i < n; i++)
        dst[i] = toShort(s->buffer[i]);
    env->ReleaseShortArrayElements(out, dst, 0);
    return n;
}

}
