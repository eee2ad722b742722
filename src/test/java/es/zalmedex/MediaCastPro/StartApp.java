/*
 * Starts the app live through Robo and lets it run for a second. It expects exactly one thread
 * with the mixer's name, then draws the window's root view into an ARGB bitmap of the view's own
 * size and writes that as a PNG.
 */
package es.zalmedex.MediaCastPro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The start (README): launches MediaCast with its permissions granted and its gauges' surfaces, as
 * Android would, checks that its mixer runs and saves a picture of the started screen to
 * target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MediaCast activity = Robo.startLive();
		Robo.idle(1000);
		assertEquals("the started app's mixer", 1, Robo.threads("AudioRecorder Thread"));
		View root = activity.getWindow().getDecorView();
		// The decor view must be laid out by now, because a width or height of zero makes
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
