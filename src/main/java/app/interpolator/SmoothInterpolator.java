/*
 * Maps animation time to a sine arch.
 */
package app.interpolator;

import android.animation.TimeInterpolator;

/**
 * Rises to the end value at half time and comes back to the start, so the animated view only
 * nods.
 */
public final class SmoothInterpolator implements TimeInterpolator {

	@Override
	public float getInterpolation(float t) {
		// t = 0.5 gives 1.0, and t = 0.25 and 0.75 both give about 0.71.
		return (float) Math.sin(Math.PI * t);
	}
}
