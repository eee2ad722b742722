/*
 * Drives the effects tab's add-effect dialog against a local EffectsSiteServer that serves
 * src/main/res/raw. A JVM-wide https handler, installed once, sends every https request to that
 * server and records its address in fetched. The exception is /cut.mp3, whose connection breaks
 * partway. Before each test, the Category dialog is opened and the site-address preference is
 * pointed at the server. Tests then click categories, search, preview through Robolectric's
 * MediaPlayer, or download. Background work is awaited with Robo.waitFor, and results() picks up
 * the "Download" list.
 */
package es.zalmedex.MediaCastPro;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.audio.EffectItem;
import app.audio.ListItem;
import app.playback.EffectsAdapter;
import app.settings.EffectsFragment;
import app.settings2.Prefs;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;
import stubs.EffectsSiteServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The effects tab's add-effect dialog against the local effect sites (stubs/): category pages,
 * search, preview and download.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEffectTest {

	/**
	 * Shared by every test: it is started once in sites() and stopped in stop().
	 */
	static EffectsSiteServer site;
	/** https addresses the app asked for: the local site answers them, nothing reaches the internet. */
	static final List<String> fetched = Collections.synchronizedList(new ArrayList<>());

	MediaCast activity;
	EffectsFragment fragment;
	AlertDialog category;

	@BeforeClass
	public static void sites() throws IOException {
		site = new EffectsSiteServer(new File("src/main/res/raw"), 0);
		// URL.setURLStreamHandlerFactory may be set only once per JVM, hence @BeforeClass.
		// Returning null for every other protocol keeps the default handler for that protocol.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				// Checked before recording, so the broken download never shows up in fetched.
				if (url.getPath().equals("/cut.mp3")) {
					return cut(url);
				}
				fetched.add(url.toString());
				// Only the host is replaced, since getFile keeps the path and query. For example,
				// a page's https address with path /sounds/x.html becomes site.address +
				// "/sounds/x.html".
				return new URL(site.address + url.getFile()).openConnection();
			}
		});
	}

	/** A download whose connection breaks after its first 2000 bytes. */
	static URLConnection cut(URL url) {
		// connect does nothing, so the stream is the only source of data.
		return new URLConnection(url) {
			@Override
			public void connect() {
			}

			@Override
			public InputStream getInputStream() {
				// Yields 2000 zero bytes, then throws on the next read, as a connection reset
				// partway through a download would.
				return new SequenceInputStream(new ByteArrayInputStream(new byte[2000]), new InputStream() {
					@Override
					public int read() throws IOException {
						throw new IOException("connection reset");
					}
				});
			}
		};
	}

	@AfterClass
	public static void stop() {
		site.server.stop(0);
	}

	/** Starts MediaCast and opens the "Category" dialog from the effects tab. */
	@Before
	public void open() {
		// Keeps the last EffectsFragment found among the activity's fragments.
		activity = Robo.start();
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			if (page instanceof EffectsFragment) {
				fragment = (EffectsFragment) page;
			}
		}
		fragment.addEffectButton.performClick();
		// The add-effect button's click has just shown the Category dialog, so it is the latest
		// one.
		category = (AlertDialog) ShadowDialog.getLatestDialog();
		// Constructed before the edit because the edit goes through the static Prefs.prefs.
		new Prefs(activity);
		Prefs.prefs.edit().putString("FreesoundUrl", site.address).commit();
	}

	void search(String text) {
		((EditText) category.findViewById(R.id.searcheffect)).setText(text);
		category.findViewById(R.id.buscaref).performClick();
	}

	/** Waits for the "Download" dialog and returns its laid out list. */
	static ListView results() {
		// A one-element array, so the lambda can store the list it finds. The adapter check skips
		// the Category dialog's own simpleListview until the "Download" dialog has replaced it.
		ListView[] list = new ListView[1];
		assertTrue(Robo.waitFor(() -> (list[0] = ShadowDialog.getLatestDialog().findViewById(R.id.simpleListview)) != null
				&& list[0].getAdapter() instanceof EffectsAdapter, 5000));
		// Lays out the rows, so getChildAt and row() find views.
		shadowOf(list[0]).populateItems();
		return list[0];
	}

	static String row(ListView rows, int position) {
		// Child index equals the position only while the list starts at its first row, as it does
		// after populateItems.
		View row = rows.getChildAt(position);
		return ((TextView) row.findViewById(R.id.rowtext)).getText() + " " + ((TextView) row.findViewById(R.id.rowtime)).getText();
	}

	@Test
	public void categoryListsItsPage() {
		// Clicking the first category must fetch only that category's page over https, and no
		// other address.
		shadowOf((ListView) category.findViewById(R.id.simpleListview)).performItemClick(0);
		ListView rows = results();
		assertEquals(List.of("https://www.pacdv.com/sounds/ambience_sounds.html"), fetched);
		assertEquals(7, rows.getCount());
		assertEquals("cuack 0:00", row(rows, 0));
		// The seventh row's link points at the local server's /files path, which a preview or
		// download of it would use.
		assertEquals(site.address + "/files/whattheheck.mp3", ((ListItem) rows.getItemAtPosition(6)).url);
	}

	@Test
	public void searchListsMatchesOrSaysNone() {
		// The upper-case query still finds the single row grillo.
		search("GRI");
		ListView rows = results();
		assertEquals(1, rows.getCount());
		assertEquals("grillo 00:00", row(rows, 0));
		search("nothing like it");
		// A query with no match shows the noeffectfound toast instead of a list.
		assertTrue(Robo.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
		assertEquals(activity.getString(R.string.noeffectfound), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void previewPlaysAndSecondTapStops() {
		// as a device's player reports the 3760-byte mp3 at 64 kbit/s
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(site.address + "/files/grillo.mp3"), new ShadowMediaPlayer.MediaInfo(470, 0));
		// The MediaInfo above gives a 470 ms duration and no preparation delay, so the preview can
		// start as soon as it is prepared.
		search("grillo");
		ListView rows = results();
		EffectsAdapter adapter = (EffectsAdapter) rows.getAdapter();
		View play = rows.getChildAt(0).findViewById(R.id.play);
		play.performClick();
		// The first tap prepares in the background; the second must stop both the player and the
		// static audioPlaying flag.
		assertTrue(Robo.waitFor(adapter.mediaPlayer::isPlaying, 5000));
		play.performClick();
		assertFalse(adapter.mediaPlayer.isPlaying());
		assertFalse(EffectsAdapter.audioPlaying);
	}

	@Test
	public void previewPlaysTheRowTappedLastAndOneThatFailsLetsTheNextPrepare() throws Exception {
		String missing = site.address + "/files/missing.mp3", grillo = site.address + "/files/grillo.mp3",
				cuack = site.address + "/files/cuack.mp3";
		// Preparing the missing row fails with this IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("404"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(grillo), new ShadowMediaPlayer.MediaInfo(470, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cuack), new ShadowMediaPlayer.MediaInfo(470, 0));
		EffectsFragment.progressDialog = new ProgressDialog(activity);
		// The three arrays run in parallel, as titles, time texts and addresses for each row.
		fragment.showEffectList(new String[]{"missing", "grillo", "cuack"}, new String[]{"", "", ""}, new String[]{missing, grillo, cuack});
		ListView rows = results();
		EffectsAdapter adapter = (EffectsAdapter) rows.getAdapter();
		ShadowMediaPlayer player = shadowOf(adapter.mediaPlayer);
		rows.getChildAt(0).findViewById(R.id.play).performClick();
		// After the failure, preparing must clear and nothing may play, or the next row could not
		// prepare.
		assertTrue(Robo.waitFor(() -> !adapter.preparing, 5000));
		assertFalse(EffectsAdapter.audioPlaying);
		// a preview prepared in the background, but not yet started, when its row is tapped again
		// or another row is tapped
		rows.getChildAt(1).findViewById(R.id.play).performClick();
		// prepared() does not run the main looper, so the second tap on the same row arrives
		// before the queued start. Robo.idle(100) then runs that start, which must not play.
		prepared(player, grillo);
		rows.getChildAt(1).findViewById(R.id.play).performClick();
		Robo.idle(100);
		assertFalse(adapter.mediaPlayer.isPlaying());
		// Here cuack is prepared, but grillo is tapped before cuack starts. The player must end up
		// playing grillo, the row tapped last.
		rows.getChildAt(2).findViewById(R.id.play).performClick();
		prepared(player, cuack);
		rows.getChildAt(1).findViewById(R.id.play).performClick();
		assertTrue(Robo.waitFor(adapter.mediaPlayer::isPlaying, 5000));
		assertEquals(DataSource.toDataSource(grillo), player.getDataSource());
	}

	/** Waits, without running the main looper, until the player has prepared url. */
	static void prepared(ShadowMediaPlayer player, String url) throws InterruptedException {
		// Gives up after 250 × 20 ms = 5 s without failing; the assertions after it then decide.
		for (int i = 0; i < 250 && !(player.getState() == ShadowMediaPlayer.State.PREPARED
				&& DataSource.toDataSource(url).equals(player.getDataSource())); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void downloadWritesIntoEffectsOnly() throws Exception {
		String url = site.address + "/files/grillo.mp3";
		// The saved file is named after the row title, crickets, inside MediaCast/Effects.
		File effects = new File(Environment.getExternalStorageDirectory(), "MediaCast/Effects"), file = new File(effects, "crickets.mp3");
		// the new file's metadata, as a device reports it, so the effects list takes it
		Robo.media(file.getAbsolutePath(), 470, 2, 44100);
		EffectsFragment.progressDialog = new ProgressDialog(activity);
		fragment.showEffectList(new String[]{"crickets", "../x", "cut"}, new String[]{"", "", ""}, new String[]{url, url, "https://www.pacdv.com/cut.mp3"});
		ListView rows = results();
		EffectsAdapter adapter = (EffectsAdapter) rows.getAdapter();
		rows.getChildAt(0).findViewById(R.id.download).performClick();
		// The download is complete once FragmentRadio.effectsList holds an item whose path is the
		// new file.
		assertTrue(Robo.waitFor(() -> {
			for (int i = 0; i < FragmentRadio.effectsList.getCount(); i++) {
				if (((EffectItem) FragmentRadio.effectsList.getItemAtPosition(i)).path.equals(file.getPath())) {
					return true;
				}
			}
			return false;
		}, 5000));
		// The saved bytes must equal the served resource exactly.
		assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/grillo.mp3").toPath()), Files.readAllBytes(file.toPath()));
		// The title "../x" must not write x.mp3 one folder above Effects.
		rows.getChildAt(1).findViewById(R.id.download).performClick();
		assertTrue(Robo.waitFor(() -> !adapter.downloading, 5000));
		assertFalse(new File(effects.getParentFile(), "x.mp3").exists());
		// a download that breaks off leaves no part of the file
		rows.getChildAt(2).findViewById(R.id.download).performClick();
		assertTrue(Robo.waitFor(() -> !adapter.downloading, 5000));
		assertFalse(new File(effects, "cut.mp3").exists());
	}
}
