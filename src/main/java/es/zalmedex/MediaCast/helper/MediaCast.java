/*
 * Loads the native MediaCast library when the class is initialized and declares four native
 * methods for it.
 */
package es.zalmedex.MediaCast.helper;

public class MediaCast {

    static {
        System.loadLibrary("MediaCast");
    }

    public native int Init(int format, int channels, short byte_depth, short pcm);
    public native byte[] Enc(byte[] libdata);
    public native int Uninit();
    public native String Codec();
}
