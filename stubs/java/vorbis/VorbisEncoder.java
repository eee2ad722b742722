/*
 * Each object owns one native encoder, held through a handle from the constructor until finish()
 * ends the stream and sets the handle to zero.
 */
package vorbis;

/**
 * Stands in for the app's OGG Vorbis encoder: Ogg pages from 16-bit interleaved PCM, native part over
 * Debian's libvorbisenc and libogg (libvorbisjni).
 */
public class VorbisEncoder {

    static {
        System.loadLibrary("vorbisjni");
    }

    private long handle;

    /** quality as for VBR encoding, -0.1 to 1.0. */
    public VorbisEncoder(int sampleRate, int channels, float quality) {
        handle = init(sampleRate, channels, quality);
    }

    /** Returns the Ogg pages completed so far (the first call's start with the headers), or an empty array. */
    public byte[] encode(short[] interleaved, int numShorts) {
        return process(handle, interleaved, numShorts);
    }

    /** Ends the stream, returns its last pages and frees the encoder. */
    public byte[] finish() {
        byte[] pages = end(handle);
        handle = 0;
        return pages;
    }

    private static native long init(int sampleRate, int channels, float quality);

    private static native byte[] process(long handle, short[] interleaved, int numShorts);

    private static native byte[] end(long handle);
}
