/*
 * Decodes MPEG audio files through native code from the "tracks" library, which loads with the
 * class. seekFirstFrame moves a stream past any ID3v2 or "AiD\1" tag and slides on to the first
 * four bytes that pass isHeader. It then feeds bytes to nativeConfigureDecoder until the decoder
 * accepts them. decodeFrame then pulls frames, reading more file bytes whenever the native side
 * asks for them. MixerTest calls initializeDecoder, then seekFirstFrame, then decodeFrame until it
 * returns no samples.
 */
package net.sourceforge.quaretor;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The tracks decoder: Lame2's decoder with its own native state (library "tracks"), so that tracks and
 * effects decode at the same time.
 */
public class Lame {

    static {
        System.loadLibrary("tracks");
    }

    private static native int nativeConfigureDecoder(byte[] buffer, int length);

    private static native int nativeDecodeInterleavedFrame(byte[] buffer, int length, short[] pcm);

    public static native int initializeDecoder();

    public static native int closeDecoder();

    public static native int getDecoderBitrate();

    /** As Lame2.seekFirstFrame: skips ID3v2 and "AiD\1" tags, finds an MPEG header, configures the decoder. */
    public static void seekFirstFrame(FileInputStream mp3File) throws IOException {
        byte[] buf = new byte[100];
        if (mp3File.read(buf, 0, 4) != 4) {
            return;
        }
        if (buf[0] == 'I' && buf[1] == 'D' && buf[2] == '3') {
            if (mp3File.read(buf, 0, 6) != 6) {
                return;
            }
            // The size bytes carry seven bits each, so 00 00 02 01 gives 2<<7 | 1 = 257 bytes to
            // skip. The ten header bytes were already read, as 4 + 6.
            mp3File.skip((buf[2] & 0x7f) << 21 | (buf[3] & 0x7f) << 14 | (buf[4] & 0x7f) << 7 | (buf[5] & 0x7f));
            if (mp3File.read(buf, 0, 4) != 4) {
                return;
            }
        }
        if (buf[0] == 'A' && buf[1] == 'i' && buf[2] == 'D' && buf[3] == 1) {
            if (mp3File.read(buf, 0, 2) != 2) {
                return;
            }
            // The length is two bytes, low byte first: 0x10, 0x01 skips 16 + 256 = 272 bytes.
            mp3File.skip((buf[0] & 0xff) + (buf[1] & 0xff) * 256);
            if (mp3File.read(buf, 0, 4) != 4) {
                return;
            }
        }
        // Slides a four-byte window one byte at a time. End of file returns with the decoder never
        // configured.
        while (!isHeader(buf[0] & 0xff, buf[1] & 0xff, buf[2] & 0xff, buf[3] & 0xff)) {
            System.arraycopy(buf, 1, buf, 0, 3);
            int read = mp3File.read();
            if (read == -1) {
                return;
            }
            buf[3] = (byte) read;
        }
        // The header stays in buf[0..3], with up to 96 bytes after it. Math.max stops a -1 read
        // from dropping the count below 4. While configuring fails, each later read refills the
        // whole buffer from index 0.
        for (int read = 4 + Math.max(0, mp3File.read(buf, 4, buf.length - 4)); nativeConfigureDecoder(buf, read) != 0; ) {
            read = mp3File.read(buf);
            if (read <= 0) {
                return;
            }
        }
    }

    /** Lame2's header test, Layer II's disallowed bitrate and mode pairs included. */
    private static boolean isHeader(int b0, int b1, int b2, int b3) {
        // Applies only to MPEG-1 Layer II. It picks the table character by the bitrate index and
        // tests the bit for the channel mode.
        boolean badLayer2Mode = (b1 & 0x1e) == 0x1c
                && ("\0\7\7\7\0\7\0\0\0\0\0\10\10\10\10\10".charAt(b2 >> 4) & 1 << (b3 >> 6)) != 0;
        // Needs the eleven sync bits. It rejects the reserved version, the reserved layer, bitrate
        // index 15, sample-rate index 3 and emphasis value 2.
        return b0 == 0xff && (b1 & 0xe0) == 0xe0 && (b1 & 0x18) != 0x08 && (b1 & 0x06) != 0 && (b2 & 0xf0) != 0xf0
                && (b2 & 0x0c) != 0x0c && !badLayer2Mode && (b3 & 3) != 2;
    }

    /** As Lame2.decodeFrame: samples per channel put interleaved into buffer, -1 at the end of the file. */
    public static int decodeFrame(FileInputStream mp3File, short[] buffer, byte[] helpBuffer) throws IOException {
        // The first call, with length 0, lets the decoder return a frame from bytes it already
        // holds; a result of 0 means it needs more input. At end of file, the -1 from read is
        // passed on and that call's result is returned.
        int result = nativeDecodeInterleavedFrame(helpBuffer, 0, buffer);
        while (result == 0) {
            int read = mp3File.read(helpBuffer);
            result = nativeDecodeInterleavedFrame(helpBuffer, read, buffer);
            if (read == -1) {
                return result;
            }
        }
        return result;
    }
}
