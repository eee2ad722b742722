package app.audio;

import android.graphics.Color;
import android.widget.ImageView;

import listener.PeakListener;

/**
 * Lights an image red while its gauge is at the peak, dark grey otherwise.
 */
public class PeakIndicator implements PeakListener {

	public final ImageView view;

	public PeakIndicator(ImageView view) {
		this.view = view;
		view.setBackgroundColor(Color.DKGRAY);
	}

	/**
	 * Called from the audio thread, so the change is posted to the view's thread.
	 */
	@Override
	public void onPeakChanged(final boolean peaking) {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setBackgroundColor(peaking ? Color.RED : Color.DKGRAY);
			}
		});
	}
}
