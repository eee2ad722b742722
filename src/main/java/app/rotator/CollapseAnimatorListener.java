/*
 * Reacts to the panel's collapse animation by flagging the toggle as collapsing while it runs.
 * When it ends, the listener hides the panel, plays a small indicator rotation and, when a
 * callback is set, shows the FragmentRadio views again.
 */
package app.rotator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;
import es.zalmedex.MediaCastPro.MediaCast.GuillotineListener;

public final class CollapseAnimatorListener implements android.animation.Animator.AnimatorListener
{

	public final RotatingToggle owner;

	public CollapseAnimatorListener(RotatingToggle rotatingToggle)
	{
		super();
		this.owner = rotatingToggle;
	}

	@Override
	public final void onAnimationStart(Animator animator)
	{
		// While set, CollapseClickListener ignores taps.
		owner.collapsing = true;
		owner.panel.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		owner.collapsing = false;
		owner.panel.setVisibility(View.GONE);

		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(owner.indicator, "rotation", 0.0F, 3.0F);
		// About 53% of the toggle duration, so the default 625 ms gives 333 ms.
		objectAnimator.setDuration((long) (owner.duration * 0.53332996F));
		objectAnimator.setInterpolator(new app.interpolator.SmoothInterpolator());
		objectAnimator.start();

		app.callback.ToggleCallback callback = owner.callback;
		if (callback != null)
		{
			((GuillotineListener) callback).getClass();

			FragmentRadio.coverView.setVisibility(View.VISIBLE);
			FragmentRadio.titleView.setVisibility(View.VISIBLE);
			FragmentRadio.subtitleView.setVisibility(View.VISIBLE);
			FragmentRadio.controlsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onAnimationCancel(Animator animator){}

	@Override
	public final void onAnimationRepeat(Animator animator){}
}
