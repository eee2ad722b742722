package net.sourceforge.quaretor;

import java.io.FileInputStream;
import java.io.IOException;

public class Lame2 {

    static {
        // This runs at class load, so every native method below has its library before first use.
        System.loadLibrary("effects");
    }

    private static native int nativeConfigureDecoder(byte[] buffer, int length);

    private static native int nativeDecodeFrame(byte[] buffer, int length, short[] leftPcm, short[] rightPcm);

    private static native int nativeDecodeInterleavedFrame(byte[] buffer, int length, short[] pcm);

    public static native int closeDecoder();

    public static native int closeEncoder();

    /**
     * Skips a leading ID3v2 tag and an "AiD\1" tag, then scans byte by byte for a plausible MPEG
     * header. It then feeds data to the decoder until it configures. End of file at any step
     * returns quietly.
     */
    public static void seekFirstFrame(FileInputStream mp3File) throws IOException {
        byte[] buf = new byte[100];

        if (mp3File.read(buf, 0, 4) != 4) {
            return;
        }

        // Check if there is a ID3tag2 at the start
        if (buf[0] == 'I' && buf[1] == 'D' && buf[2] == '3') {
            // Found it, now skip it.

            // rest of the tag header: version, flags and size
            if (mp3File.read(buf, 0, 6) != 6) {
                return;
            }

            // next 4 bytes are a 28bit integer representing the
            // size of the ID3tag2
            long skipsize = buf[2];
            // The size is syncsafe, with 7 bits per byte: bytes 00 00 02 01 give 2*128 + 1 = 257.
            // The 10 header bytes are already read, so skipping lands just after the tag body.
            skipsize &= 0x7f;
            skipsize <<= 7;
            skipsize += (buf[3] &= 0x7f);
            skipsize <<= 7;
            skipsize += (buf[4] &= 0x7f);
            skipsize <<= 7;
            skipsize += (buf[5] &= 0x7f);

            mp3File.skip(skipsize);

            // continute as if nothing happened
            if (mp3File.read(buf, 0, 4) != 4) {
                return;
            }
        }

        // Check if there is a AudioTag at the start
        if (buf[0] == 'A' && buf[1] == 'i' && buf[2] == 'D' && buf[3] == '\001') {
            // Found, AudioTag, skip it

            if (mp3File.read(buf, 0, 2) != 2) {
                return;
            }
            // The tag length is a 16-bit little-endian value: bytes 0x10, 0x01 give 16 + 256 =
            // 272.
            int skipsize = (buf[0] & 0xFF) + ((buf[1] & 0xFF) * 256);
            // skip enough bytes, so that mp3File points directly
            // behind the audioTag.
            mp3File.skip(skipsize);

            // continute as if nothing happened
            if (mp3File.read(buf, 0, 4) != 4) {
                return;
            }
        }

        // mp3File now points behind both optional tags
        // buf contains the first four bytes

        // parsing starts

        while (true) {

            // per bitrate index, the channel mode bits rejected for MPEG-1 Layer II
            char[] layer2BadModes = {0, 7, 7, 7, 0, 7, 0, 0, 0, 0, 0, 8, 8, 8, 8, 8};

            // with the logical "and" of two integers we remove
            // the sign and convert the
            // bytes to integers

            if (((buf[0] & 0xFF) == 0xFF) &&          // 11 sync bits
                    ((buf[1] & 0xe0) == 0xe0) &&
                    ((buf[1] & 0x18) != 0x08) &&      // version
                    ((buf[1] & 0x06) != 0x00) &&      // layer
                    ((buf[2] & 0xf0) != 0xf0) &&      // bitrate
                    ((buf[2] & 0x0c) != 0x0c) &&      // sample_frequency
                    !((((buf[1] & 0x18) == 0x18) &&
                            ((buf[1] & 0x06) == 0x04)) &&
                            (layer2BadModes[(buf[2] & 0xFF) >> 4] &
                                    (1 << ((buf[3] & 0xFF) >> 6))) != 0) &&
                    ((buf[3] & 3) != 0x02))            // emphasis
            {
                // Looks as if it is a header
                break;
            } else {
                // it is no header at first four positions. Let's parse again.
                for (int i = 0; i < 3; i++) {
                    // This slides the 4-byte window left by one, and the next file byte fills
                    // buf[3].
                    buf[i] = buf[i + 1];
                }

                int read = mp3File.read();
                if (read == -1) {
                    // file ends with invalid header sequence
                    return;
                }
                buf[3] = (byte) read;
            }
        }

        // finally seeked to first frame header
        // ---------------------------------------------------------------

        // feed data to the decoder until it is configured

        // The first pass hands the found header and the stream bytes that follow it, up to 100.
        // Later passes hand each fresh read. The loop stops once configuration returns 0.
        int read = 4 + Math.max(0, mp3File.read(buf, 4, buf.length - 4));
        do {
            int decodeResult = nativeConfigureDecoder(buf, read);
            if (decodeResult == 0) {
                // this MP3 is ok and decoder is ready to go
                break;
            }

            // not found, read more
            read = mp3File.read(buf);
            // A result of 0 or -1 ends the loop even if the decoder is still unconfigured.
            if (read <= 0) {
                // file ended with invalid stream
                break;
            }
        }
        while (true);
    }

    /**
     * Decodes one interleaved frame into buffer, with helpBuffer as the read chunk. It first tries
     * data the decoder already holds, then reads chunks until a frame comes out.
     */
    public static int decodeFrame(FileInputStream mp3File, short[] buffer, byte[] helpBuffer) throws IOException {

        int decodeResult;

        // first try without new input
        decodeResult = nativeDecodeInterleavedFrame(helpBuffer, 0, buffer);
        // Any nonzero result, including a negative one, is returned straight away here.
        if (decodeResult != 0) {
            return decodeResult;
        }

        while (true) {
            // read stream data
            int rlen = mp3File.read(helpBuffer);

            if (rlen == -1) {
                // EOF of source data
                // decode and quit loop
                return nativeDecodeInterleavedFrame(helpBuffer, rlen, buffer);
            } else {
                // decode
                decodeResult = nativeDecodeInterleavedFrame(helpBuffer, rlen, buffer);
                // Unlike the first call, zero and negative results here both lead to another read.
                if (decodeResult > 0) {
                    return decodeResult;
                }
            }
        }
    }

    public static native int getDecoderBitrate();

    public static native int getDecoderChannels();

    public static native int getDecoderDelay();

    public static native int getDecoderFrameSize();

    public static native int getDecoderPadding();

    public static native int getDecoderSampleRate();

    public static native int getDecoderTotalFrames();

    public static native int initializeDecoder();

    public static native int initializeEncoder(int sampleRate, int channels);

    public static native int initializeParams();

    public static native int encodeInterleaved(short[] pcm, int samplesRead, byte[] mp3buf, int bufSize);
    public static native int encode(short[] leftpcm, short[] rightpcm, int samplesRead, byte[] mp3buf, int bufSize);
    public static native int flushEncoder(byte[] mp3buf,int bufSize);
    public static native void setBitrate(int bitrate);
    public static native void setEncoderPreset(int preset);
}
