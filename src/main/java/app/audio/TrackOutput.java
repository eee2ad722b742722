/*
 * Opens a 16-bit stereo streaming AudioTrack at the shared sample rate for local listening. It
 * starts the track at once, so blocks the mixer writes later play straight away.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.stream.RadioSettings;

/**
 * The local monitor. The mixer writes to audioTrack unless muted is set.
 */
public class TrackOutput {

	public AudioTrack audioTrack;
	public volatile boolean muted;

	/**
	 * With minBufferSize at 8192 shorts the floor is 16384 bytes, which is used whenever the
	 * device's minimum is smaller.
	 */
	public TrackOutput() {
		// At least one mic block (in bytes), so writing a block rarely waits.
		int size = Math.max(AudioTrack.getMinBufferSize(RadioSettings.sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT), RadioSettings.minBufferSize * 2);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RadioSettings.sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		audioTrack.play();
	}
}
