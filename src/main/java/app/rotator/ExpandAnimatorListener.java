/*
 * Reacts to the panel's expand animation by showing the panel and setting expanding while it runs.
 * When it ends, the flag is cleared and, if a callback is set, the FragmentRadio views are hidden.
 */
package app.rotator;

import android.animation.Animator;
import android.view.View;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;
import es.zalmedex.MediaCastPro.MediaCast.GuillotineListener;

public final class ExpandAnimatorListener implements android.animation.Animator.AnimatorListener
{

	public final RotatingToggle owner;

	public ExpandAnimatorListener(RotatingToggle rotatingToggle)
	{
		super();
		this.owner = rotatingToggle;
	}

	@Override
	public final void onAnimationStart(Animator animator)
	{
		// Made visible at the start so a panel built hidden appears as it rotates in.
		owner.panel.setVisibility(View.VISIBLE);
		owner.expanding = true;
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		owner.expanding = false;
		app.callback.ToggleCallback callback = owner.callback;
		if (callback != null)
		{
			((GuillotineListener) callback).getClass();

			FragmentRadio.coverView.setVisibility(View.INVISIBLE);
			FragmentRadio.titleView.setVisibility(View.INVISIBLE);
			FragmentRadio.subtitleView.setVisibility(View.INVISIBLE);
			FragmentRadio.controlsView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onAnimationCancel(Animator animator){}

	@Override
	public final void onAnimationRepeat(Animator animator){}
}
