/*
 * Captures 16-bit stereo from the microphone and hands it over block by block. The constructor
 * checks that the device can record at sampleRate and sizes the recorder buffer. RecorderRunnable
 * runs on its own thread: it opens the recorder, reads while running is set, then stops and
 * releases it. Callers set callback and running before starting the runnable, and clear running to
 * end it.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;

import app.callback.AudioDataCallback;
import app.stream.RadioSettings;

/**
 * The microphone input. RecorderRunnable reads it in blocks of RadioSettings.minBufferSize
 * interleaved stereo shorts and hands each block to callback while running is set. The rate and
 * block size are taken when this object is built.
 */
public class PlaybackState {

	/**
	 * The encoding the streams announce: "MP3", "AAC" or "OGG".
	 */
	public static String format = "MP3";

	public int sampleRate = RadioSettings.sampleRate;
	public AudioDataCallback callback;
	public volatile boolean running;
	private final int blockSize = RadioSettings.minBufferSize;
	private final int recordBufferSize;

	/**
	 * Throws when the device cannot record 16-bit stereo at sampleRate.
	 */
	public PlaybackState() throws IOException {
		// AudioRecord.getMinBufferSize returns a negative error code when it cannot support the
		// rate and format, which the check below turns into an IOException.
		int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minSize < 0) {
			throw new IOException("Cannot record at " + sampleRate + " Hz");
		}
		// Whole blocks (in bytes), at least one more than the device's minimum holds.
		recordBufferSize = (minSize / (blockSize * 2) + 1) * blockSize * 2;
	}

	public class RecorderRunnable implements Runnable {

		@Override
		public void run() {
			// The recorder is created inside run, so it is opened and released on the recorder
			// thread.
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
					AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
			short[] block = new short[blockSize];
			record.startRecording();
			// running is checked once per block, so a stop takes effect after at most one more
			// read.
			while (running) {
				int read = record.read(block, 0, blockSize);
				// A zero count or a negative error code from read is skipped instead of being
				// passed on as data.
				if (read > 0) {
					callback.onAudioData(block, read);
				}
			}
			record.stop();
			record.release();
		}
	}
}
