/*
 * Drives the music tab's playlist dialogs the way a user would. It clicks the tab's buttons and
 * the buttons on the list rows, then reads the latest dialog or toast from Robolectric's shadows.
 * It checks the "PlayList" preference and the rows the list shows. The single long test runs in a
 * fixed order: creating the playlist, adding to it, deleting a file and removing a track all
 * depend on the steps before them.
 */
package es.zalmedex.MediaCastPro;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.audio.EffectItem;
import app.settings2.Prefs;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import static es.zalmedex.MediaCastPro.MusicListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Playlists of the music tab: create, choose, add a track from its row, remove it, delete the playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	static AlertDialog dialog() {
		// Clicks open their dialogs through the main looper, so it is run for 50 ms before the
		// newest dialog is fetched.
		Robo.idle(50);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Clicks a button of the latest dialog. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		Robo.idle(50);
	}

	/** Clicks a row's button of the track list, which must be shown. */
	static void row(int position, int button) {
		// Each call builds a new row view from the adapter, so the click reaches the listener that
		// the adapter attached to that position.
		View view = FragmentRadio.tracksList.getAdapter().getView(position, null, FragmentRadio.tracksList).findViewById(button);
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
	}

	static String toast() {
		// Reads the text of the most recent toast only. An earlier identical toast would satisfy
		// the check unless ShadowToast is reset first.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void noPlaylistsShowsMessage() throws Exception {
		MusicListTest.track("Alpha.mp3", 125000, 2, 44100);
		MediaCast activity = Robo.start();
		activity.findViewById(R.id.playlistlist).performClick();
		// The toast comes from the chooser right away, before the track list has finished loading.
		assertEquals("There are no playlists yet", toast());
		assertTrue(Robo.waitFor(() -> rows().equals("Alpha.mp3 02:05;"), 10000));
		// The reset means the next check sees only a toast raised by the row's add button, not the
		// one left over from the chooser.
		ShadowToast.reset();
		row(0, R.id.playlistadd);
		assertEquals("There are no playlists yet", toast());
	}

	@Test
	public void createAddChooseRemoveDelete() throws Exception {
		MusicListTest.track("Alpha.mp3", 125000, 2, 44100);
		MusicListTest.track("Beta.mp3", 125000, 2, 44100);
		MediaCast activity = Robo.start();
		assertTrue(rows(), Robo.waitFor(() -> rows().equals("Alpha.mp3 02:05;Beta.mp3 02:05;"), 10000));

		// An empty name becomes "MediaCast Playlist".
		activity.findViewById(R.id.addplaylist).performClick();
		assertEquals("", ((EditText) dialog().findViewById(R.id.editText)).getText().toString());
		// Accepting with the field left empty creates the playlist under the name "MediaCast
		// Playlist".
		press(DialogInterface.BUTTON_POSITIVE);

		// Both tracks go into the playlist from their rows.
		for (int position = 0; position < 2; position++) {
			row(position, R.id.playlistadd);
			ListView names = dialog().getListView();
			// The row's add button offers every existing playlist, and exactly one exists at this
			// point.
			assertEquals(1, names.getCount());
			assertEquals("MediaCast Playlist", names.getItemAtPosition(0).toString());
			names.performItemClick(null, 0, 0);
			Robo.idle(50);
		}
		// The first one's file is gone: the playlist shows the other one, and removes that one.
		File first = new File(((EffectItem) FragmentRadio.tracksList.getItemAtPosition(0)).path);
		// The expected row is built as the item's fileName plus the shared 02:05 duration. This is
		// the format rows() produces.
		String second = ((EffectItem) FragmentRadio.tracksList.getItemAtPosition(1)).fileName + " 02:05;";
		first.delete();

		// The chooser lists all songs and the playlist; choosing it loads its tracks.
		activity.findViewById(R.id.playlistlist).performClick();
		AlertDialog chooser = dialog();
		ListView list = chooser.findViewById(R.id.simpleListview);
		// The chooser puts "All songs" at position 0, ahead of the saved playlists.
		assertEquals(2, list.getCount());
		assertEquals("All songs", name(list, 0));
		assertEquals("MediaCast Playlist", name(list, 1));
		list.performItemClick(null, 1, 1);
		// Picking an entry closes the chooser and stores the playlist's name under "PlayList". The
		// list then reloads without the missing file.
		assertFalse(chooser.isShowing());
		assertEquals("MediaCast Playlist", Prefs.prefs.getString("PlayList", ""));
		assertTrue(rows(), Robo.waitFor(() -> rows().equals(second), 10000));

		// The row now removes the track from the playlist, after confirming.
		row(0, R.id.playlistdelete);
		// The row's delete button appears only while a playlist is shown. It asks for confirmation
		// first, and the removal happens only on the positive button.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(rows(), Robo.waitFor(() -> rows().isEmpty(), 10000));

		// Deleting the chosen playlist falls back to all songs.
		activity.findViewById(R.id.playlistlist).performClick();
		list = dialog().findViewById(R.id.simpleListview);
		// Position 1 is the playlist, since position 0 is "All songs". Its own delete button opens
		// a confirmation dialog.
		list.getAdapter().getView(1, null, list).findViewById(R.id.playlistdelete).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("All songs", Prefs.prefs.getString("PlayList", ""));
		// With the playlist gone, the list shows all songs from the folder again. Only the second
		// file is left on disk.
		assertTrue(rows(), Robo.waitFor(() -> rows().equals(second), 10000));
		activity.findViewById(R.id.playlistlist).performClick();
		assertEquals("There are no playlists yet", toast());
	}

	static String name(ListView list, int position) {
		// Reads the label of one entry in the playlist chooser, using the same rowtext view as the
		// track rows.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.rowtext)).getText().toString();
	}
}
