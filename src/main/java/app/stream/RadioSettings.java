/*
 * Encodes the mixed audio on one background thread and writes it to every connected stream of the
 * current group. Callers set format, lameBitrate or oggQuality, then apply() starts the encoder
 * and its thread. Blocks queued by FragmentRadio are taken in order. endTake queues a marker that
 * flushes the encoder, disconnects the group and starts a fresh encoder. Clearing recordingEnabled
 * ends the thread, which then flushes the encoder once more.
 */
package app.stream;

import app.group.StreamGroup;

import com.smp.soundtouchandroid.SoundTouch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.sourceforge.quaretor.Lame2;

import vorbis.VorbisEncoder;

/**
 * The encoder. FragmentRadio queues copies of the mixed interleaved stereo blocks; the thread that
 * apply() starts encodes them and writes the bytes to every connected stream of the current group.
 */
public class RadioSettings {

	/**
	 * Shared by the microphone, the monitor and the encoders.
	 */
	public static int sampleRate = 44100;
	/**
	 * Shorts the microphone reads per block. The constructor sets bufferFactor * 2048.
	 */
	public static int minBufferSize = 8192;
	/**
	 * Used only while soundTouchEnabled is set.
	 */
	public static SoundTouch soundTouch;

	public int lameBitrate;
	public float oggQuality;
	public String format;
	/**
	 * Unbounded, so the mixer never waits on a slow encoder.
	 */
	public final BlockingQueue<short[]> queue = new LinkedBlockingQueue<>();
	/**
	 * Swapped by FragmentRadio while it holds this object's lock.
	 */
	public StreamGroup streams = new StreamGroup();
	public volatile boolean soundTouchEnabled;
	/**
	 * Cleared to end the encoder thread, which then flushes the encoder.
	 */
	public volatile boolean recordingEnabled;

	/**
	 * Queued by endTake. The mixer never queues an empty block.
	 */
	private static final short[] END = new short[0];
	/**
	 * Released by the encoder thread when it has handled END, and awaited by endTake.
	 */
	private final Semaphore takeEnded = new Semaphore(0);
	private Thread encoder;
	private VorbisEncoder vorbis;
	/**
	 * The OGG header pages, written first to every newly connected stream.
	 */
	private byte[] oggHeader;
	/**
	 * Grows in encode when a block needs more room, and is never shrunk.
	 */
	private byte[] mp3Buffer = new byte[7200];

	public RadioSettings(int bufferFactor) {
		// Example: bufferFactor 4 gives 8192 shorts.
		minBufferSize = bufferFactor * 2048;
	}

	/**
	 * Synchronized so it reads streams under the same lock that FragmentRadio holds when it swaps
	 * the group.
	 */
	public synchronized StreamGroup getStreamGroup() {
		return streams;
	}

	/**
	 * Sets up the encoder for format and starts the encoder thread once. AAC is a PRO format with no
	 * encoder here, so its blocks are dropped.
	 */
	public void apply() {
		startEncoder();
		// A second apply only sets up the encoder again and starts no second thread.
		if (!recordingEnabled) {
			recordingEnabled = true;
			encoder = new Thread(new Runnable() {
				@Override
				public void run() {
					encodeQueue();
				}
			}, "Encoder Thread");
			// As a daemon, the thread does not keep the process alive.
			encoder.setDaemon(true);
			encoder.start();
		}
	}

	/**
	 * Ends the take: the blocks queued so far, then the encoder's last bytes (LAME's flush, the OGG
	 * end-of-stream page), reach the connected streams of the group, which then close. The next take
	 * starts a fresh encoded stream. Waits for that, but on the encoder thread itself (a stream lost
	 * while writing), which ends the take when it comes to it in the queue.
	 */
	public void endTake() {
		if (!recordingEnabled) {
			return;
		}
		// Drops any leftover permit, so that the wait below returns only for this END.
		takeEnded.drainPermits();
		queue.add(END);
		// Only the encoder thread releases takeEnded, so it would block itself here. It reaches
		// END later in the queue.
		if (Thread.currentThread() != encoder) {
			try {
				// Waits at most 5 seconds. After a timeout it goes on anyway.
				takeEnded.tryAcquire(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void startEncoder() {
		if ("MP3".equals(format)) {
			Lame2.initializeEncoder(sampleRate, 2);
			Lame2.setBitrate(lameBitrate);
			Lame2.initializeParams();
		} else if ("OGG".equals(format)) {
			vorbis = new VorbisEncoder(sampleRate, 2, oggQuality);
			// Nothing written yet, so the pages so far are the headers.
			oggHeader = vorbis.encode(new short[0], 0);
		}
	}

	private void finishEncoder() {
		if ("MP3".equals(format)) {
			// Writes out the frames LAME still holds before it closes.
			send(mp3Buffer, Lame2.flushEncoder(mp3Buffer, mp3Buffer.length));
			Lame2.closeEncoder();
		} else if ("OGG".equals(format)) {
			byte[] pages = vorbis.finish();
			send(pages, pages.length);
		}
	}

	private void encodeQueue() {
		short[] shifted = new short[minBufferSize];
		try {
			while (recordingEnabled) {
				// The one-second timeout brings the loop back to recordingEnabled even when no
				// blocks arrive.
				short[] block = queue.poll(1, TimeUnit.SECONDS);
				if (block == null) {
					continue;
				}
				// The test is by identity: only the END array matches, and it is never a real
				// block.
				if (block == END) {
					finishEncoder();
					// The disconnect comes after the flush, so the last bytes reach the streams
					// first.
					getStreamGroup().setEnabled(false);
					// What SoundTouch still holds would open the next take.
					if (soundTouchEnabled) {
						SoundTouch.clearBuffer();
					}
					// The next take then starts a new encoded stream. For OGG that also makes new
					// header pages.
					startEncoder();
					takeEnded.release();
				} else if (soundTouchEnabled) {
					soundTouch.putSamples(block, block.length);
					// SoundTouch gives out samples in its own amounts, so this loop drains
					// everything it has before the next block is taken.
					for (int n = soundTouch.receiveSamples(shifted); n > 0; n = soundTouch.receiveSamples(shifted)) {
						encode(shifted, n);
					}
				} else {
					encode(block, block.length);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		finishEncoder();
	}

	private void encode(short[] pcm, int length) {
		if ("MP3".equals(format)) {
			// LAME asks for 1.25 bytes per sample and channel plus 7200.
			if (mp3Buffer.length < length + 7200) {
				mp3Buffer = new byte[length + 7200];
			}
			// LAME counts samples per channel, hence length / 2.
			send(mp3Buffer, Lame2.encodeInterleaved(pcm, length / 2, mp3Buffer, mp3Buffer.length));
		} else if ("OGG".equals(format)) {
			byte[] pages = vorbis.encode(pcm, length);
			send(pages, pages.length);
		}
	}

	/**
	 * A stream that drops during a write closes itself, and later blocks pass it over.
	 */
	private void send(byte[] data, int length) {
		for (RadioStream stream : getStreamGroup().streams) {
			if (stream.isConnected()) {
				// For OGG, each newly connected stream gets the header pages before any audio
				// page, whatever point of the take it joins at.
				if (stream.fresh) {
					stream.fresh = false;
					if (oggHeader != null) {
						stream.write(oggHeader, oggHeader.length);
					}
				}
				stream.write(data, length);
			}
		}
	}
}
