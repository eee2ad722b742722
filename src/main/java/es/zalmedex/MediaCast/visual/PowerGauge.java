/*
 * Draws a vertical level bar on a transparent SurfaceView placed above the window. Callers feed
 * PCM buffers to update, which drops calls arriving sooner than 41 ms after the last drawn frame.
 * Otherwise update reduces the buffer to a level with peakLevel, tells the optional PeakListener
 * when the level crosses the 0.99 threshold, and paints the bar with drawLevel. setPaused stops
 * all of this until it is cleared. The surface holder comes from the constructor and is replaced
 * in surfaceCreated.
 */
package es.zalmedex.MediaCast.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import es.zalmedex.MediaCast.listeners.PeakListener;

public class PowerGauge extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The gradient runs vertically from y=0 to y=200 in view pixels and is clamped beyond that, so
     * on views taller than 200 px the lower part takes the end colour.
     */
    private LinearGradient gradient = new LinearGradient(0, 0, 0, 200, 0xffe00000, 0xff00e004, Shader.TileMode.CLAMP);
    private DashPathEffect dashEffect;
    private SurfaceHolder holder;
    private Paint paint = new Paint();

    private PeakListener peakListener = null;
    private Boolean peaking = false;
    private Boolean paused = false;

    private long lastUpdate = 0;

    /**
     * Looks at every 32nd sample only, up to len, keeps the largest square, then takes its root
     * and divides by 32768. Example: a largest sampled magnitude of 16384 gives 0.5, and -32768
     * gives exactly 1.0. The square of a short fits in an int, so nothing overflows.
     */
    public static final double peakLevel(final short[] buffer, final int len) {
        long acc = 0;
        for (int i = 0; i < len; i += 32)
            acc = Math.max(acc, buffer[i] * buffer[i]);
        return Math.sqrt(acc) / 32768;
    }

    private final void drawLevel(final double level) {
        Canvas canvas;

        if (holder.getSurface().isValid()) {
            final int width = getWidth();
            final int height = getHeight();
            // value is the y of the bar's top, measured from the top edge. Example: height 200 and
            // level 0.25 give 200 - 50 = 150, so the bar covers y 150..200, the bottom quarter;
            // level 1 reaches y 0.
            final float value = (float) (height - (height * level));
            final float cutoff = (value > height) ? height : value;

            canvas = holder.lockCanvas();

            if (canvas != null) {
                // The surface is transparent, so the previous frame must be cleared rather than
                // painted over, or a taller earlier bar would stay visible.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // One vertical stroke per pixel column fills the bar; the shader colours each
                // pixel by its y, not by its column.
                for (int x=0; x!=width; x++)
                    canvas.drawLine(x, height, x, cutoff, paint);

                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void surfaceChanged( SurfaceHolder holder,
                                int format, int width,
                                int height ) {

    }

    public void surfaceDestroyed( SurfaceHolder holder ) {

    }

    public void update(final short[] buffer, final int len) {
        if (!paused) {
            final long timeNow = System.currentTimeMillis();
            // 1000 / 24 is integer division, so the minimum gap is 41 ms, about 24 redraws per
            // second. The first call always draws because lastUpdate starts at 0. Calls that
            // arrive too early are dropped, not queued.
            if (lastUpdate <= 0 || (timeNow - lastUpdate) >= (1000 / 24)) {
                lastUpdate = timeNow;

                final double level = PowerGauge.peakLevel(buffer, len);

                if (peakListener != null) {
                    // The listener fires only on transitions: a run of loud frames reports true
                    // once, and the first frame below 0.99 reports false once. peaking is not
                    // updated while no listener is set.
                    if (level >= 0.99f) {
                        if (!peaking)
                            peakListener.onPeakChanged(peaking = true);
                    } else if(peaking)
                        peakListener.onPeakChanged(peaking = false);
                }

                drawLevel(level);
            }
        }
    }

    public Boolean getPaused() {
        return paused;
    }

    public void surfaceCreated( SurfaceHolder holder ) {
        this.holder = holder;
    }

    public PowerGauge(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Putting the surface on top, together with the transparent pixel format, lets the bar
        // overlay whatever lies behind the view.
        setZOrderOnTop(true);

        holder = getHolder();
        holder.setFormat( PixelFormat.TRANSPARENT );

        paint.setDither(true);
        paint.setShader(gradient);
        paint.setColor(0xffffd900);
        dashEffect = new DashPathEffect(new float[]{7,2}, 0);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPeakListener(final PeakListener peakListener) {
        this.peakListener = peakListener;
    }

    public void setPaused(final Boolean paused) {
        this.paused = paused;
    }
}
