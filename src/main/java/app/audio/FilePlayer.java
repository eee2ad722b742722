/*
 * Adds to the shared deck logic a playback listener and a full stop that also closes the effects
 * decoder.
 */
package app.audio;

import app.callback.PlaybackListener;

import net.sourceforge.quaretor.Lame2;

/**
 * The effects deck. FileClickListener opens input on the Lame2 decoder and the mixer plays it
 * over the tracks.
 */
public class FilePlayer extends AudioPlayer {

	public PlaybackListener listener;

	public FilePlayer(int sampleRate) {
		super(sampleRate);
	}

	/**
	 * Stops, closes and drops input, and closes the effects decoder.
	 */
	public void stop() {
		// The lock is held across the whole stop; flush takes it again, which the reentrant lock
		// allows. The mixer therefore cannot decode between closing input and closing the decoder.
		lock.lock();
		try {
			flush(null, 0);
			input = null;
			Lame2.closeDecoder();
		} finally {
			lock.unlock();
		}
	}
}
