// Stand-in for the DiscreteSeekBar widget library, which no registry serves; written from its callers.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar (progress 0..max) that shows the indicator text above its thumb while it
 * is dragged.
 */
public class DiscreteSeekBar extends View {

	/** Drag start, every progress change (fromUser false when set from code) and drag end. */
	public interface OnProgressChangeListener {
		void onStartTrackingTouch(DiscreteSeekBar seekBar);

		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

		void onStopTrackingTouch(DiscreteSeekBar seekBar);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnProgressChangeListener listener;
	private int progress;
	private int max = 100;
	private boolean dragging;
	private String indicator = "";

	/**
	 * Only View reads attrs here; the library's dsb_ attributes, such as dsb_max and dsb_value,
	 * are ignored, so max starts at 100 and progress at 0.
	 */
	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int value) {
		update(value, false);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		update(progress, false);
	}

	/** The text shown above the thumb while dragging. */
	public void setIndicatorFormatter(String text) {
		// Shown exactly as given with no value filled in, whereas the library treats it as a
		// format string for the current value.
		indicator = text;
		invalidate();
	}

	private void update(int value, boolean fromUser) {
		// The range always starts at 0 here, whereas the library also has a settable minimum.
		progress = Math.max(0, Math.min(max, value));
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			dragging = true;
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
		}
		if (dragging) {
			float pad = getHeight() / 4f;
			update(Math.round((event.getX() - pad) / (getWidth() - 2 * pad) * max), true);
		}
		if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			dragging = false;
			invalidate();
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pad = getHeight() / 4f, cy = getHeight() * 0.75f;
		float x = pad + (getWidth() - 2 * pad) * (max > 0 ? (float) progress / max : 0);
		paint.setStrokeWidth(pad / 4);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(pad, cy, getWidth() - pad, cy, paint);
		paint.setColor(Color.rgb(0, 150, 136));
		canvas.drawLine(pad, cy, x, cy, paint);
		canvas.drawCircle(x, cy, pad / 2, paint);
		if (dragging) {
			paint.setTextSize(pad * 1.5f);
			canvas.drawText(indicator, x, pad * 1.5f, paint);
		}
	}
}
