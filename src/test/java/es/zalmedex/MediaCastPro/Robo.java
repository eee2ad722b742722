/*
 * Shared Robolectric helpers for the app's tests. They grant permissions and launch MediaCast,
 * then pump the main looper while polling a condition, because the app loads its lists on worker
 * threads. They also create fake mp3 files with the duration and format that a device would report
 * for them. For tests that need the audio pipeline, they supply a microphone tone and real
 * Surfaces for the gauges.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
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

	/**
	 * Granted all at once before every launch. This way no permission request dialog interrupts
	 * the activity's startup.
	 */
	public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_MEDIA_AUDIO,
			Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE};

	public static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
	}

	/** The main screen's controller, from the latest start(). */
	public static ActivityController<MediaCast> controller;

	/** Launches the main screen with its permissions granted and lets its lists load. */
	public static MediaCast start() {
		grant();
		// setup() carries the activity through create, start, resume and visible. The 300 ms idle
		// that follows lets the first loads post their results.
		controller = Robolectric.buildActivity(MediaCast.class).setup();
		idle(300);
		return controller.get();
	}

	/** Until live is set (after surfaces()), the microphone gives nothing; then a 440 Hz tone in real time. */
	static volatile boolean live;
	static final ShadowAudioRecord.AudioRecordSource TONE = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			try {
				// While live, the sleep lasts as long as the data takes to play at 88200 shorts
				// per second: size 4410 sleeps 50 ms. Before that, each read waits 5 ms and
				// reports nothing.
				Thread.sleep(live ? size * 1000L / 88200 : 5);
			} catch (InterruptedException e) {
				// An interrupted read returns no data instead of throwing, so the reading thread
				// can notice the stop and end.
				return 0;
			}
			for (int i = 0; i < size; i++) {
				// i / 2 is integer division, so each sample value is written twice in a row, as an
				// interleaved pair at 44100 pairs per second.
				data[offset + i] = (short) (8000 * Math.sin(i / 2 * 2 * Math.PI * 440 / 44100));
			}
			// The buffer is filled in both cases, but the count is 0 until live. Callers therefore
			// treat the data as empty.
			return live ? size : 0;
		}
	};

	/** start() with the tone as microphone and the gauges' surfaces in place, as on a device: the mixer runs. */
	public static MediaCast startLive() {
		// Cleared before the source is installed and the activity starts. Otherwise a flag left
		// over from an earlier test would feed the tone before the surfaces exist.
		live = false;
		ShadowAudioRecord.setSource(TONE);
		MediaCast activity = start();
		surfaces();
		// Set only after surfaces(), so the mic thread never processes data while a gauge still
		// has Robolectric's holder without a Surface.
		live = true;
		return activity;
	}

	/** The live threads of that name. */
	public static int threads(String name) {
		int n = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Counts only exact name matches that are still running. The set is a snapshot from
			// the moment of the call.
			n += thread.getName().equals(name) && thread.isAlive() ? 1 : 0;
		}
		return n;
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The do-while checks the condition at least once, even when millis is 0 or already past.
		do {
			// Runs every task that is due on the main looper, including results posted by the
			// app's worker threads, before each check.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked, so the test fails instead of waiting
				// silently.
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	public static void idle(long millis) {
		// The condition is never true, so this always runs the looper for the full time, and the
		// false result is discarded.
		waitFor(() -> false, millis);
	}

	/** Copies a bundled effect (res/raw) into a folder of the external storage, as an mp3 to play. */
	public static File mp3(String raw, String folder, String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		// The source path is relative to the working directory, so the tests must run from the
		// module folder that holds src/main. An existing file of the same name is overwritten.
		Files.copy(new File("src/main/res/raw/" + raw + ".mp3").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/** Registers what a device reports for the mp3 at path: its duration and its audio format. */
	public static void media(String path, long millis, int channels, int rate) {
		// The duration is stored as text, in the form MediaMetadataRetriever returns. The track
		// rows format their time from it.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
		// An empty sample array is enough, since only the track's format (mime, rate, channels) is
		// registered for the path.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mpeg", rate, channels), new byte[0]);
	}

	/** Pulls the list to refresh: runs the listener of the SwipeRefreshLayout around it. */
	public static void refresh(View list) {
		// Reads the private mListener field of the list's parent by reflection, so the parent must
		// be a SwipeRefreshLayout. Calling onRefresh directly skips the swipe gesture and the
		// spinner.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.getParent(), "mListener").onRefresh();
	}

	/** Gives the gauges a holder with a Surface, as on a device: Robolectric's has none, which kills the mic thread. */
	public static void surfaces() {
		// All four gauges share one holder and one Surface. The holder is replaced on the gauges'
		// fields, so this must run after start() has created them.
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
