// Stand-in for the Croller rotary knob library, which no registry serves; written from its callers.
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A knob turned by dragging around its centre over a 270 degree sweep (progress 0 at the lower
 * left, max at the lower right).
 */
public class Croller extends View {

	/** Told of every progress change, from touch or from setProgress. */
	public interface onProgressChangedListener {
		void onProgressChanged(int progress);
	}

	private static final float START = 135f, SWEEP = 270f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arc = new RectF();
	private onProgressChangedListener listener;
	private int progress;
	/**
	 * Fixed at 100 with no setter here, whereas the library lets max be set in code or XML.
	 */
	private int max = 100;

	/**
	 * Only View reads attrs here; the library's own XML attributes, such as max, label and
	 * colours, are ignored, so the knob always draws with the same colours.
	 */
	public Croller(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnProgressChangedListener(onProgressChangedListener listener) {
		this.listener = listener;
	}

	public int getProgress() {
		return progress;
	}

	/** Clamps to 0..max, redraws and tells the listener. */
	public void setProgress(int value) {
		progress = Math.max(0, Math.min(max, value));
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(progress);
		}
	}

	/** Only reached when no OnTouchListener consumed the event (a locked knob's does). */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			double deg = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
			double a = (deg - START + 720) % 360;
			if (a > SWEEP) {
				// In the gap below the centre: snap to the nearer end.
				a = a > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
			}
			setProgress((int) Math.round(a / SWEEP * max));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r * 0.12f);
		float sweep = SWEEP * progress / max;
		arc.set(cx - r, cy - r, cx + r, cy + r);
		paint.setColor(Color.rgb(0, 150, 136));
		canvas.drawArc(arc, START, sweep, false, paint);
		double angle = Math.toRadians(START + sweep);
		paint.setColor(Color.WHITE);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * r * 0.8f, cy + (float) Math.sin(angle) * r * 0.8f, paint);
	}
}
