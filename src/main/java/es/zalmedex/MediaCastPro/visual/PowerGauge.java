/*
 * Surface view that draws a peak level meter from 16-bit audio samples. drawLevels throttles
 * redraws and finds the largest sampled amplitude. It reports crossings of the peak threshold to
 * an optional listener, then fills the view from the bottom up to a height proportional to that
 * peak, using a vertical gradient. surfaceCreated refreshes the holder, and pausing skips all of
 * this work.
 */
package es.zalmedex.MediaCastPro.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import listener.PeakListener;

public class PowerGauge
extends SurfaceView
implements SurfaceHolder.Callback {
	public SurfaceHolder holder;
	public final Paint paint;
	public PeakListener peakListener;
	public Boolean paused;
	public Boolean peaking;
	public long lastUpdateTime;

	public final void drawLevels(short[] samples, int size) {
		if (!paused) {
			long currentTime = System.currentTimeMillis();
			// Redraws at most once every 41 ms
			if (lastUpdateTime <= 0L || currentTime - lastUpdateTime >= 41L) {
				lastUpdateTime = currentTime;
				long maxAmplitude = 0x0L;
				// Only every 32nd sample is checked
				for (int i = 0; i < size; i = i + 32) {
					// Squaring removes the sign. Because the short product is computed as an int,
					// even -32768 squared (1073741824) fits without overflow.
					long squaredSample = samples[i] * samples[i];
					maxAmplitude = squaredSample > maxAmplitude ? squaredSample : maxAmplitude;
				}
				// The square root turns the largest square back into an amplitude, scaled to the
				// range 0 to 1: a sample of 16384 gives 0.5 and -32768 gives 1.0.
				double peakValue = Math.sqrt(maxAmplitude) / 32768.0;
				if (peakListener != null) {
					// The listener hears only changes of state: reaching 0.99 sets peaking once
					// and falling below clears it once, so steady loud input does not fire
					// repeatedly.
					if (peakValue >= 0.99f) {
						if (!peaking) {
							peaking = true;
							peakListener.onPeakChanged(peaking);
						}
					} else if (peaking) {
						peaking = false;
						peakListener.onPeakChanged(peaking);
					}
				}
				if (holder.getSurface().isValid()) {
					int width = getWidth();
					int height = getHeight();
					// For example, a level of 0.5 on a view 200 pixels high puts y at 100, so the
					// bars run from the bottom edge to mid height.
					float y = (float)(height - height * peakValue);
					if (y > (float)height) {
						y = (float)height;
					}
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// One vertical line per pixel column fills the whole width up to the same
						// level.
						for (int i = 0; i != width; i = i + 1) {
							float x = (float)i;
							canvas.drawLine(x, (float)height, x, y, paint);
						}
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	public PowerGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gradient spans the first 200 pixels down from the top and is clamped beyond that, so
		// a taller view keeps the end color below that point.
		Shader shader = new LinearGradient(0.0f, 0.0f, 0.0f, 200.0f, -2097152, -16719868, Shader.TileMode.CLAMP);
		paint = new Paint();
		peakListener = null;
		paused = false;
		peaking = false;
		lastUpdateTime = 0L;
		setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		paint.setDither(true);
		paint.setShader(shader);
		paint.setColor(-9984);
		paint.setStyle(Paint.Style.STROKE);
	}

	public Boolean getPaused() {
		return paused;
	}

	public void setOnPeakListener(PeakListener listener) {
		this.peakListener = listener;
	}

	public void setPaused(Boolean paused) {
		this.paused = paused;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
	}
}
