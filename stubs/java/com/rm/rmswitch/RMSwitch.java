// Stand-in for the RMSwitch widget library, which no registry serves; written from its callers.
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-state switch toggled by a tap; each toggle calls every observer added with
 * addSwitchObserver.
 */
public class RMSwitch extends View {

	/** Called after each toggle. */
	public interface RMSwitchObserver {
		void onCheckStateChange();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<RMSwitchObserver> observers = new ArrayList<>();
	private boolean checked;

	/**
	 * Only View reads attrs here; the library's own XML attributes, such as the starting state and
	 * colours, are ignored, and the colours stay fixed.
	 */
	public RMSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/** Adds an observer. */
	public void addSwitchObserver(RMSwitchObserver observer) {
		observers.add(observer);
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		for (RMSwitchObserver observer : observers) {
			observer.onCheckStateChange();
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2f;
		paint.setColor(checked ? Color.rgb(0, 150, 136) : Color.LTGRAY);
		canvas.drawRoundRect(0, 0, w, h, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? w - r : r, r, r * 0.8f, paint);
	}
}
