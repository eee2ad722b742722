/*
 * Java bindings to the native MediaCast library, which is loaded when this class is first
 * initialized.
 */
package es.zalmedex.MediaCastPro.helper;

public class MediaCast {
  public native String Codec();
  public native int Init(int sampling_rate, int channels, short in_gain, short out_gain);
  public native int Uninit();
  public native byte[] Enc(byte[] data);
  
  static {
    System.loadLibrary("MediaCast");
  }
}
