package app.callback;

/**
 * Receives each microphone block from PlaybackState.RecorderRunnable, on the recorder thread.
 */
public interface AudioDataCallback {

	/**
	 * data holds numSamples interleaved stereo shorts. The same array is reused for every block.
	 */
	void onAudioData(short[] data, int numSamples);
}
