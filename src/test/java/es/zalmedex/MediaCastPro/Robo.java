package es.zalmedex.MediaCastPro;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.Surface;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as Android would and waits for its worker threads.
 */
public final class Robo {

	public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_MEDIA_AUDIO,
			Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE};

	public static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
	}

	/** Launches the main screen with its permissions granted and lets its lists load. */
	public static MediaCast start() {
		grant();
		MediaCast activity = Robolectric.buildActivity(MediaCast.class).setup().get();
		idle(300);
		return activity;
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	public static void idle(long millis) {
		waitFor(() -> false, millis);
	}

	/** Copies a bundled effect (res/raw) into a folder of the external storage, as an mp3 to play. */
	public static File mp3(String raw, String folder, String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		Files.copy(new File("src/main/res/raw/" + raw + ".mp3").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/** Registers what a device reports for the mp3 at path: its duration and its audio format. */
	public static void media(String path, long millis, int channels, int rate) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mpeg", rate, channels), new byte[0]);
	}

	/** Pulls the list to refresh: runs the listener of the SwipeRefreshLayout around it. */
	public static void refresh(View list) {
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.getParent(), "mListener").onRefresh();
	}

	/** Gives the gauges a holder with a Surface, as on a device: Robolectric's has none, which kills the mic thread. */
	public static void surfaces() {
		FragmentRadio.waveGauge.holder = FragmentRadio.micGauge.holder = FragmentRadio.tracksGauge.holder
				= FragmentRadio.masterGauge.holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			final Surface surface = new Surface(new SurfaceTexture(0));

			@Override
			public Surface getSurface() {
				return surface;
			}
		};
	}
}
