/*
 * Rotates a panel between -90 and 0 degrees: a click on the trigger view expands it and a click on
 * the target view collapses it. The constructor reads a Builder, registers the pivot and click
 * listeners, and builds both animators. Those listeners share the expanding and collapsing flags
 * and the callback through this object. Panel, target and trigger are used without null checks.
 */
package app.rotator;

import android.animation.ObjectAnimator;
import android.view.View;

public final class RotatingToggle
{

	public final long duration;
	public final ObjectAnimator collapseAnimator;
	public final ObjectAnimator expandAnimator;
	public final View indicator;
	public final View panel;
	public final app.callback.ToggleCallback callback;

	public boolean expanding;
	public boolean collapsing;

	public RotatingToggle(Builder builder)
	{
		super();
		indicator = builder.indicator;
		callback = builder.callback;
		panel = builder.panel;

		long duration_ = builder.duration;
		// Non-positive values, including an unset Builder field of 0, fall back to 625 ms.
		if (duration_ <= 0L)
		{
			duration_ = 625L;
		}

		duration = duration_;
		long delay = builder.delay;
		app.interpolator.SpringInterpolator interpolator = new app.interpolator.SpringInterpolator();

		final View trigger = builder.trigger;
		// The indicator is optional; without it no indicator pivot is set here.
		if (indicator != null)
		{
			indicator.getViewTreeObserver().addOnGlobalLayoutListener(new PanelPivotListener(this, trigger));
		}

		trigger.setOnClickListener(new ExpandClickListener(this));

		final View target = builder.target;
		panel.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonPivotListener(this, target));
		target.setOnClickListener(new CollapseClickListener(this));
		expandAnimator = ObjectAnimator.ofFloat(panel, "rotation", -90.0F, 0.0F);
		expandAnimator.setStartDelay(delay);
		expandAnimator.setInterpolator(interpolator);
		expandAnimator.setDuration(duration);
		expandAnimator.addListener(new ExpandAnimatorListener(this));

		collapseAnimator = ObjectAnimator.ofFloat(panel, "rotation", 0.0F, -90.0F);
		collapseAnimator.setStartDelay(delay);
		// Collapse takes about 47% of the duration, so 625 ms gives 291 ms.
		collapseAnimator.setDuration((long) (duration * 0.46667F));
		collapseAnimator.addListener(new CollapseAnimatorListener(this));

		// Starts in the pose where collapse ends, rotated -90 degrees and not shown.
		if (builder.startHidden)
		{
			panel.setRotation(-90.0F);
			panel.setVisibility(View.INVISIBLE);
		}
	}

	public static final class Builder
	{
		public final View target;
		public final View trigger;
		public View indicator;
		public app.callback.ToggleCallback callback;
		public long duration;
		public long delay;
		public boolean startHidden;
		public final View panel;

		public Builder(View panel, View target, View trigger)
		{
			this.panel = panel;
			this.trigger = trigger;
			this.target = target;
		}
	}
}
