/*
 * Turns gain settings into the linear factors the mixer reads. The factors are volatile, so a
 * change made on the UI thread reaches the audio thread on its next block.
 */
package app.audio;

/**
 * The amplitude factors the mixer multiplies each source by. Gains in dB become 10^(dB/20), so
 * 0 dB gives 1.0, -20 dB gives 0.1 and negative infinity gives 0.0 (muted).
 */
public class EffectsEngine {

	public volatile double micFactor;
	public volatile double tracksFactor;
	public volatile double effectsFactor;

	public void setMicGain(double dB) {
		micFactor = Math.pow(10.0, dB / 20.0);
	}

	public void setTracksGain(double dB) {
		tracksFactor = Math.pow(10.0, dB / 20.0);
	}
}
