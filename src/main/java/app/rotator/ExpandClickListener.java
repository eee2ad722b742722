package app.rotator;

import android.view.View;

/**
 * Starts the expand animation on click, ignoring taps while the expanding flag shows one running.
 */
public final class ExpandClickListener implements View.OnClickListener {

	public final RotatingToggle toggle;

	public ExpandClickListener(RotatingToggle rotatingToggle)
	{
		super();
		this.toggle = rotatingToggle;
	}

	public final void onClick(View view) {
		if (!this.toggle.expanding) {
			this.toggle.expandAnimator.start();
		}

	}
}
