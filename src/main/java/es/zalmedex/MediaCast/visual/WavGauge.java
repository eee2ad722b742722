/*
 * Draws an oscilloscope-style waveform of the latest PCM buffer on a transparent SurfaceView above
 * the window. update drops calls arriving within 41 ms of the last drawn frame and otherwise calls
 * drawWave. drawWave clears the surface, draws three horizontal guides, then draws one vertical
 * stroke per drawn column from the centre line to the scaled sample. setPaused suspends updates.
 * The holder comes from the constructor and is replaced by surfaceCreated.
 */
package es.zalmedex.MediaCast.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WavGauge extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Paint paint = new Paint();

    private Boolean paused = false;

    private long lastUpdate = 0;

    private void drawWave( short[] buffer, int len ) {
        Canvas canvas;

        if ( holder.getSurface().isValid() ) {
            final int width = getWidth();
            final int height = getHeight();

            canvas = holder.lockCanvas();

            if ( canvas != null ) {
                int as;
                final double scale = 0.7;

                // rescale is how many samples one drawn column steps over. Example: len 1024 on a
                // 512-px-wide view gives 2. If len is smaller than width, the integer division
                // yields 0 and every column reads buffer[0].
                int rescale = len / width;
                // Pixels per sample unit: 1.3^0.7 is about 1.2, so fscale is roughly height /
                // 30300. Example: height 400 gives about 0.0132, so a sample of 10000 draws a
                // 132-px stroke.
                float fscale = (float) Math.pow( 1.3f, scale ) / 36384.0f * height;
                // Keeps the factor within 0.001..1000. The lower bound takes effect on views under
                // about 30 px tall, where the raw factor falls below 0.001.
                if ( fscale < 0.001f || Float.isInfinite( fscale ) ) fscale = 0.001f;
                else if ( fscale > 1000.0f ) fscale = 1000.0f;
                final int h2 = height / 2;
                int s = 0;
                int as2 = 0;

                canvas.drawColor( Color.TRANSPARENT,
                                    PorterDuff.Mode.CLEAR );
                // Guides are grey at one and three quarters of the height and green at the centre;
                // the paint then stays green for the wave strokes.
                paint.setColor(Color.GRAY);
                canvas.drawLine(0, height / 4, width, height / 4, paint);
                canvas.drawLine(0, height - (height / 4), width, height - (height / 4), paint);
                paint.setColor(Color.GREEN);
                canvas.drawLine(0, height - (height / 2), width, height - (height / 2), paint);

                for ( int x = 0; x < width; x++ ) {
                    // draw only every second column
                    as2 = (1 - as2);

                    // as2 is 1 on even x, so columns 0, 2, 4... are skipped and odd columns are
                    // drawn.
                    if ( (as2) == 1)
                        continue;
                    as = (int) (h2 - (buffer[s] * fscale));
                    // Each stroke runs from the centre h2 to h2 minus the scaled sample, so
                    // positive samples rise above the centre and negative ones drop below it.
                    canvas.drawLine( x, h2, x, as, paint );

                    // s advances only on drawn columns. With rescale 2 and width 512, the 256
                    // drawn columns read samples 0, 2, ..., 510.
                    s += rescale;
                }
                holder.unlockCanvasAndPost( canvas );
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
            // This is the same throttle as the level gauge: integer 1000 / 24 = 41 ms, the first
            // call is always drawn, and early calls are discarded.
            if (lastUpdate <= 0 || (timeNow - lastUpdate) >= (1000 / 24)) {
                lastUpdate = timeNow;
                drawWave(buffer, len);
            }
        }
    }

    public Boolean getPaused() {
        return paused;
    }

    public void surfaceCreated( SurfaceHolder holder ) {
        this.holder = holder;
    }

    public WavGauge(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);

        holder = getHolder();
        holder.setFormat( PixelFormat.TRANSPARENT );

        paint.setStyle(Paint.Style.STROKE);
    }

    public void setPaused(final Boolean paused) {
        this.paused = paused;
    }
}
