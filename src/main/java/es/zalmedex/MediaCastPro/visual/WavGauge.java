/*
 * Transparent surface view placed above other views, with a stroke paint, a pause flag and a
 * last-update time set up for drawing. surfaceCreated replaces the stored holder with the one
 * passed in, while size changes and destruction are ignored.
 */
package es.zalmedex.MediaCastPro.visual;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WavGauge extends SurfaceView implements SurfaceHolder.Callback {
	public final Paint paint;
	public SurfaceHolder holder;
	public Boolean paused;
	public long lastUpdateTime;

	public WavGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paused = false;
		lastUpdateTime = 0L;
		// Putting the surface on top with a transparent pixel format lets whatever lies beneath
		// show through wherever nothing is drawn.
		setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		paint.setStyle(Paint.Style.STROKE);
	}

	public Boolean getPaused() {
		return paused;
	}

	public void setPaused(Boolean pause) {
		paused = pause;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder h) {
		holder = h;
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
	}
}
