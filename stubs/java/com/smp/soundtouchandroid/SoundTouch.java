/*
 * Each object wraps one native SoundTouch instance behind a handle, and its instance calls are
 * synchronized on the object. The static clearBuffer locks and clears the most recently
 * constructed one.
 */
package com.smp.soundtouchandroid;

/**
 * Stands in for the SoundTouch Android library: pitch shift of 16-bit interleaved stereo, native part over
 * Debian's libSoundTouch (libsoundtouch-jni).
 */
public class SoundTouch {

    static {
        System.loadLibrary("soundtouch-jni");
    }

    /** The latest instance, the one clearBuffer() clears. */
    private static SoundTouch current;

    private long handle;

    /** Two channels at sampleRate, tempo 1.0, pitch moved by semitones. */
    public SoundTouch(int sampleRate, int semitones) {
        handle = create(sampleRate, semitones);
        current = this;
    }

    /** Drops the samples waiting in the latest instance. */
    public static void clearBuffer() {
        synchronized (current) {
            clear(current.handle);
        }
    }

    /** Releases the native instance; later calls on it do nothing. */
    public synchronized void release() {
        release(handle);
        handle = 0;
    }

    public synchronized void putSamples(short[] interleaved, int numShorts) {
        put(handle, interleaved, numShorts);
    }

    /** Returns the number of shorts written to out, 0 when none are ready. */
    public synchronized int receiveSamples(short[] out) {
        return receive(handle, out);
    }

    private static native long create(int sampleRate, int semitones);

    private static native void clear(long handle);

    private static native void release(long handle);

    private static native void put(long handle, short[] interleaved, int numShorts);

    private static native int receive(long handle, short[] out);
}
