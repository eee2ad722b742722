/*
 * Starts the collapse animation on click, ignoring taps while the collapsing flag shows one
 * running.
 */
package app.rotator;

import android.view.View;

public final class CollapseClickListener implements android.view.View.OnClickListener
{

	public final RotatingToggle toggle;

	public CollapseClickListener(RotatingToggle rotatingToggle)
	{
		super();
		this.toggle = rotatingToggle;
	}

	public final void onClick(View view)
	{
		if(!toggle.collapsing)
		{
			toggle.collapseAnimator.start();
		}
	}
}
