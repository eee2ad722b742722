package es.zalmedex.MediaCastPro;

import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.sdsmdg.harjot.crollerTest.Croller;

import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import app.audio.EffectItem;
import app.callback.AudioDataCallback;
import app.playback.TrackAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Streaming and recording through the radio tab's record button, against icecast2 on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {

	static final int PORT = 18000;
	CircularProgressButton button;

	/** Starts icecast2 with .ci/icecast.xml unless something listens on its port already. */
	@BeforeClass
	public static void icecast() throws Exception {
		if (open(PORT)) {
			return;
		}
		File log = new File("target/icecast2.out");
		new ProcessBuilder("icecast2", "-b", "-c", ".ci/icecast.xml").redirectErrorStream(true).redirectOutput(log)
				.start().waitFor();
		for (int i = 0; i < 100 && !open(PORT); i++) {
			Thread.sleep(100);
		}
		assertTrue("icecast2 did not start: " + new String(Files.readAllBytes(log.toPath())), open(PORT));
	}

	static boolean open(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Stores the server settings and the given key/value pairs, as a user would, then starts the app. */
	void start(Object... more) {
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SettingsFile", 0)
				.edit().clear().putString("ServerHostname", "localhost").putInt("ServerPort", PORT)
				.putString("ServerPath", "/stream").putString("ServerUsername", "source")
				.putString("ServerPassword", "hackme");
		for (int i = 0; i < more.length; i += 2) {
			if (more[i + 1] instanceof Integer) {
				prefs.putInt((String) more[i], (Integer) more[i + 1]);
			} else if (more[i + 1] instanceof Boolean) {
				prefs.putBoolean((String) more[i], (Boolean) more[i + 1]);
			} else {
				prefs.putString((String) more[i], (String) more[i + 1]);
			}
		}
		prefs.commit();
		Robo.startLive();
		// The mic knob to 0 dB and the talk button down: the tone is in the mix.
		((Croller) FragmentRadio.rootView.findViewById(R.id.faderViewTracks2mic)).setProgress(50);
		FragmentRadio.rootView.findViewById(R.id.presstalk).performClick();
		button = FragmentRadio.rootView.findViewById(R.id.RecordButton);
	}

	/** Stops the mic and encoder threads, as the notification's stop button does, and waits for them. */
	@After
	public void stop() throws InterruptedException {
		FragmentRadio.playbackState.running = false;
		FragmentRadio.settings.getStreamGroup().setEnabled(false);
		FragmentRadio.settings.recordingEnabled = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().matches("AudioRecorder Thread|Encoder Thread")) {
				thread.join(5000);
			}
		}
	}

	void press(int progress) {
		button.performClick();
		assertTrue("progress " + button.getProgress(), Robo.waitFor(() -> button.getProgress() == progress, 10000));
	}

	static boolean toast(int id) {
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (((TextView) toast.getView()).getText().toString().equals(RuntimeEnvironment.getApplication().getString(id))) {
				return true;
			}
		}
		return false;
	}

	static InputStream http(String path) throws IOException {
		URLConnection connection = new URL("http://localhost:" + PORT + path).openConnection();
		connection.setReadTimeout(5000);
		connection.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString("admin:hackme".getBytes(StandardCharsets.UTF_8)));
		return connection.getInputStream();
	}

	static String text(String path) {
		try (InputStream in = http(path)) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return e.toString();
		}
	}

	/** The first bytes a listener of the mount gets. */
	static String listen() {
		try (InputStream in = http("/stream")) {
			return new String(in.readNBytes(8192), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return e.toString();
		}
	}

	/** Holds an MPEG-1 Layer III frame header. */
	static boolean mp3(String bytes) {
		return bytes.contains("\u00ff\u00fb") && bytes.length() > 1000;
	}

	static File folder(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** The one file written in folder, checked for its magic bytes and a size of at least a second. */
	static void written(File folder, String magic) throws IOException {
		File[] files = folder.listFiles();
		assertTrue(files != null && files.length == 1);
		String head = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(head.length() + " bytes", head.startsWith(magic) && head.length() > 10000);
	}

	@Test
	public void mp3StreamWithTrackMetadata() throws Exception {
		start();
		press(100);
		assertTrue(mp3(listen()));
		File track = Robo.mp3("grillo", "MediaCast", "grillo.mp3");
		FragmentRadio.tracksList.setAdapter(new TrackAdapter(FragmentRadio.tracksList.getContext(),
				Collections.singletonList(new EffectItem(track.getPath(), "Cricket", "Field", "grillo.mp3", 1000, null, 0)), true));
		FragmentRadio.tracksList.performItemClick(null, 0, 0);
		assertTrue(Robo.waitFor(() -> text("/status-json.xsl").contains("Cricket Field"), 5000));
		press(0);
		assertTrue(Robo.waitFor(() -> !text("/status-json.xsl").contains("\"listenurl\""), 5000));
	}

	@Test
	public void oggStreamAndLiveRecord() throws Exception {
		start("isMp3", "OGG", "LiveRecord", true, "LiveRecordFolder", folder("live").getPath());
		press(-1); // the button's record state
		String head = listen();
		assertTrue(head.startsWith("OggS") && head.contains("\u0001vorbis"));
		Robo.idle(2000);
		press(0);
		written(folder("live"), "OggS");
	}

	@Test
	public void fileOutput() throws Exception {
		start("OutputMode", "file", "OutputFolder", folder("out").getPath());
		press(100);
		Robo.idle(2000);
		press(0);
		written(folder("out"), "\u00ff\u00fb");
	}

	/** The Ogg pages of a file: its header type and granule position each. */
	static List<long[]> oggPages(File file) throws IOException {
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		List<long[]> pages = new ArrayList<>();
		for (int at = 0; at < bytes.limit(); ) {
			assertEquals("OggS", new String(bytes.array(), at, 4, StandardCharsets.ISO_8859_1));
			int segments = bytes.get(at + 26) & 0xff, body = 0;
			for (int i = 0; i < segments; i++) {
				body += bytes.get(at + 27 + i) & 0xff;
			}
			pages.add(new long[] {bytes.get(at + 5), bytes.getLong(at + 6)});
			at += 27 + segments + body;
		}
		return pages;
	}

	@Test
	public void eachOggTakeIsAWholeStreamOfItsOwn() throws Exception {
		start("isMp3", "OGG", "OutputMode", "file", "OutputFolder", folder("takes").getPath());
		AtomicLong queued = new AtomicLong();
		AudioDataCallback mixer = FragmentRadio.playbackState.callback;
		FragmentRadio.playbackState.callback = (data, numSamples) -> {
			mixer.onAudioData(data, numSamples);
			queued.addAndGet(FragmentRadio.stream.isConnected() ? numSamples / 2 : 0);
		};
		long[] frames = new long[2];
		for (int take = 0; take < 2; take++) {
			press(100);
			Robo.idle(1500);
			press(0);
			frames[take] = queued.getAndSet(0);
		}
		File[] files = folder("takes").listFiles();
		Arrays.sort(files);
		assertEquals(2, files.length);
		for (int take = 0; take < 2; take++) {
			List<long[]> pages = oggPages(files[take]);
			assertEquals(2, pages.get(0)[0]); // beginning of stream: the headers
			assertEquals(4, pages.get(pages.size() - 1)[0]); // end of stream
			assertEquals(frames[take], pages.get(pages.size() - 1)[1]);
		}
	}

	@Test
	public void shoutcastToSourcePort() {
		start("OutputMode", "shoutcast");
		press(100);
		assertTrue(mp3(listen()));
	}

	@Test
	public void refusedPasswordAndUnreachableHost() throws Exception {
		start("ServerPassword", "wrong");
		press(-1);
		assertTrue(Robo.waitFor(() -> toast(R.string.aut_pass_error), 2000));
		stop();
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		start("ServerPort", closed);
		press(-1);
		assertTrue(Robo.waitFor(() -> toast(R.string.aut_host_error), 2000));
	}

	@Test
	public void autoReconnectAfterDrop() throws Exception {
		start("AutoRecon", true);
		press(100);
		text("/admin/killsource?mount=/stream");
		assertTrue(Robo.waitFor(() -> toast(R.string.reconec_attemp), 5000));
		assertTrue(Robo.waitFor(() -> button.getProgress() == 100 && FragmentRadio.stream.isConnected(), 10000));
		press(0);
	}
}
