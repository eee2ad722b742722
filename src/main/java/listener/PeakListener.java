/*
 * Receives a boolean each time a gauge's level reaches or leaves the peak.
 */
package listener;

/**
 * Told by a PowerGauge when its level reaches or leaves the peak, from the audio thread.
 */
public interface PeakListener {

	void onPeakChanged(boolean peaking);
}
