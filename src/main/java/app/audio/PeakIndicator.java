/*
 * Switches an ImageView between two drawables as a gauge's peak state changes.
 */
package app.audio;

import android.widget.ImageView;

import es.zalmedex.MediaCast.R;

import listener.PeakListener;

/**
 * Shows the peak-on image while its gauge is at the peak, the peak-off image otherwise.
 */
public class PeakIndicator implements PeakListener {

	public final ImageView view;

	public PeakIndicator(ImageView view) {
		this.view = view;
	}

	/**
	 * Called from the audio thread, so the change is posted to the view's thread.
	 */
	@Override
	public void onPeakChanged(final boolean peaking) {
		view.post(new Runnable() {
			@Override
			public void run() {
				// Posted changes run in order on the view's thread, so the image always ends on
				// the last reported state.
				view.setImageResource(peaking ? R.drawable.peak_on : R.drawable.peak_off);
			}
		});
	}
}
