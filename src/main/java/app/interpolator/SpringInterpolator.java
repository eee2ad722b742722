/*
 * Maps animation time to a damped oscillation.
 */
package app.interpolator;

import android.animation.TimeInterpolator;

/**
 * Overshoots the end and settles on it at t = 1, like a released spring.
 */
public final class SpringInterpolator implements TimeInterpolator {

	@Override
	public float getInterpolation(float t) {
		// t = 0.4 gives 1 + e^-2, about 1.135, the overshoot. t = 1 gives exactly 1 because
		// cos(2.5 pi) is 0.
		return (float) (1.0 - Math.exp(-5.0 * t) * Math.cos(2.5 * Math.PI * t));
	}
}
