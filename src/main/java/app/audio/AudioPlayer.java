/*
 * Plays an mp3 track for the mixer and reports where it is in the file. load opens a file on the
 * Lame decoder, flush and seekTo stop or move it, and getTimeText turns byte positions into clock
 * text. The mixer reads input and fills pcmBuffer on its own thread, while load, flush and seekTo
 * run on the UI thread, so opening and closing go through lock. The volatile playing flag tells
 * the mixer whether to decode at all.
 */
package app.audio;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

import app.callback.EndOfTrackListener;
import app.stream.RadioSettings;

import net.sourceforge.quaretor.Lame;

/**
 * The tracks deck. The mixer decodes input one frame at a time into pcmBuffer and keeps what a
 * block could not take between pcmOffset and pcmEnd. All sizes are in shorts unless named bytes.
 */
public class AudioPlayer {

	/**
	 * Told through the mixer when the tracks deck reaches the end of its file.
	 */
	public EndOfTrackListener endListener;
	/**
	 * Held by the mixer while it decodes this deck, and by load, flush and stop on the UI thread,
	 * so that opening, closing and decoding the deck never run over each other.
	 */
	public final ReentrantLock lock = new ReentrantLock();
	/**
	 * One mic block, the most the mixer copies out per callback.
	 */
	public final int bufferSize = RadioSettings.minBufferSize;
	/**
	 * Volatile because the mixer reads it without taking lock. It is set only after input is open
	 * and positioned, so the mixer never sees a half-opened deck.
	 */
	public volatile boolean playing;
	/**
	 * Index in pcmBuffer of the next sample still to play. When it equals pcmEnd, nothing is left
	 * over.
	 */
	public int pcmOffset;
	public int pcmEnd;
	/**
	 * One decoded MPEG-1 layer III frame: 1152 interleaved stereo samples.
	 */
	public final short[] pcmBuffer = new short[1152 * 2];
	public final byte[] mp3Buffer = new byte[1024];
	/**
	 * Its channel's position counts the bytes the decoder has taken, and getTimeText and seekTo
	 * work on that position.
	 */
	public FileInputStream input;
	/**
	 * The byte offset of the first frame, where elapsed time starts.
	 */
	public long position;

	/**
	 * The decks play the decoded samples as they are; sampleRate is the mic's.
	 */
	public AudioPlayer(int sampleRate) {
	}

	/**
	 * Opens path on the tracks decoder and starts playing. A failure is printed and leaves the
	 * deck stopped.
	 */
	public void load(String path) {
		lock.lock();
		try {
			// The old file is closed under the lock, so the mixer cannot be reading it while the
			// new one replaces it.
			if (input != null) {
				input.close();
			}
			input = new FileInputStream(path);
			Lame.initializeDecoder();
			// Skips whatever comes before the first frame. The channel position taken next is then
			// where the audio starts, so elapsed time begins at zero.
			Lame.seekFirstFrame(input);
			position = input.getChannel().position();
			playing = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Stops, drops leftover samples, closes input and zeroes the first length shorts of buffer
	 * when given.
	 */
	public void flush(short[] buffer, int length) {
		lock.lock();
		try {
			playing = false;
			// Drops the leftover samples so that the next track does not begin with the tail of
			// this one.
			pcmOffset = 0;
			pcmEnd = 0;
			if (input != null) {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		// The caller's buffer is cleared outside the lock because no deck state is touched there.
		if (buffer != null) {
			Arrays.fill(buffer, 0, length, (short) 0);
		}
	}

	/**
	 * "mm:ss" elapsed for timeMode 0, otherwise "-mm:ss" remaining. Bytes * 8 / kbps gives ms.
	 */
	public String getTimeText(int timeMode) throws IOException {
		FileChannel channel = input.getChannel();
		long bytes = timeMode == 0 ? channel.position() - position : channel.size() - channel.position();
		// Worked example: 320000 bytes at 128 kbps gives 320000 * 8 / 128 = 20000 ms, then / 1000
		// = 20 s, shown as "00:20".
		long seconds = bytes * 8 / Lame.getDecoderBitrate() / 1000;
		return String.format(timeMode == 0 ? "%02d:%02d" : "-%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Moves the playing track to a byte offset, the unit of the seek bar. The decoder finds the
	 * next frame from there.
	 */
	public void seekTo(long bytePosition) {
		if (playing) {
			try {
				// The channel shares its position with input, so the decoder's next read starts at
				// bytePosition.
				input.getChannel().position(bytePosition);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
