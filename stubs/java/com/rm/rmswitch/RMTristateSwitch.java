// Stand-in for the RMSwitch library's three-state switch, which no registry serves; written from its callers.
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * A switch with states 0, 1 and 2, cycled by a tap; each change calls every observer in mObservers.
 */
public class RMTristateSwitch extends View {

	/** Called with the new state after each change. */
	public interface RMTristateSwitchObserver {
		void onCheckStateChange(int state);
	}

	/** The observers; null until a caller creates the list. */
	public List<RMTristateSwitchObserver> mObservers;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int state;

	/**
	 * Only View reads attrs here; the library's own XML attributes, such as the starting state and
	 * colours, are ignored, and the drawing uses fixed colours.
	 */
	public RMTristateSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		state = (state + 1) % 3;
		invalidate();
		if (mObservers != null) {
			for (RMTristateSwitchObserver observer : mObservers) {
				observer.onCheckStateChange(state);
			}
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawRoundRect(0, 0, w, h, r, r, paint);
		paint.setColor(Color.rgb(0, 150, 136));
		canvas.drawCircle(r + (w - h) * state / 2f, r, r * 0.8f, paint);
	}
}
