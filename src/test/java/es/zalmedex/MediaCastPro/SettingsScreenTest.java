/*
 * Exercises the settings activity through its buttons and dialogs. A fresh MainSettings is built
 * before each test, after permissions are granted and the licence answer is placed in
 * MediaCast.codec. Each click is followed by 300 ms of main-looper time so that dialogs open and
 * their results are applied. Values are then checked both in Prefs and in the TextViews of the
 * pages. Tests that depend on the server type store "OutputMode" and call open() again, because
 * the pages are built from that preference when the activity is created.
 */
package es.zalmedex.MediaCastPro;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import app.settings.ShoucastSettingsFragment;
import app.settings2.Prefs;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.settings.MainSettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: the server type swaps the server page, the encoder choice, one
 * dialog of each kind (text, spinner, seek bar) accepted and cancelled, and the folder pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	MainSettings settings;

	@Before
	public void open() {
		Robo.grant();
		// As MediaCast.setupViews does: the licence answer, which refuses.
		MediaCast.codec = new es.zalmedex.MediaCastPro.helper.MediaCast().Codec();
		settings = Robolectric.buildActivity(MainSettings.class).setup().get();
	}

	static void run() {
		// Lets posted work and animations up to 300 ms ahead run on the main looper, on
		// Robolectric's simulated clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Clicks a button of the settings pages and returns the dialog it opens. */
	<T> T dialog(int button) {
		settings.findViewById(button).performClick();
		run();
		// The cast is unchecked. The caller's variable type picks the dialog class, and a wrong
		// guess fails there with a ClassCastException.
		return (T) ShadowDialog.getLatestDialog();
	}

	static void item(AlertDialog dialog, int position) {
		dialog.getListView().performItemClick(null, position, position);
		run();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		run();
	}

	String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/** Picks paths in the folder picker that the button opens, as the picker's select button does. */
	void pick(int button, String... paths) throws Exception {
		// The picker's private callbacks field holds the listener the settings page installed.
		// Calling it directly stands in for choosing files in the picker's UI.
		Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
		callbacks.setAccessible(true);
		((DialogSelectionListener) callbacks.get(dialog(button))).onSelectedFilePaths(paths);
	}

	@Test
	public void serverTypeRetitlesTheTabAndSwapsThePage() {
		assertEquals(settings.getString(R.string.ajusteicecast), MainSettings.tabLayout.getTabAt(1).getText());
		// Entry 1 of the server type list stores "shoutcast". The second tab is then renamed and
		// shows the shoutcast page.
		item(dialog(R.id.RecordButton), 1);
		assertEquals("shoutcast", Prefs.getOutputMode());
		assertEquals(settings.getString(R.string.ajusteshoutcast), MainSettings.tabLayout.getTabAt(1).getText());
		assertTrue(settings.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof ShoucastSettingsFragment && f.getView() != null));
		// The type change also raises the "Recrear" flag in the preferences.
		assertTrue(Prefs.prefs.getBoolean("Recrear", false));
	}

	@Test
	public void encoderStoresMp3AndOggButAacIsOnlyPro() {
		item(dialog(R.id.formatobtn), 2);
		assertEquals("OGG", Prefs.getEncodingFormat());
		item(dialog(R.id.formatobtn), 0);
		assertEquals("MP3", Prefs.getEncodingFormat());
		// Entry 1 is refused because of the licence answer from open(). The stored format and the
		// label stay MP3, and the onlypro toast is shown instead.
		item(dialog(R.id.formatobtn), 1);
		assertEquals("MP3", Prefs.getEncodingFormat());
		assertEquals("MP3", text(R.id.formato));
		TextView message = (TextView) ShadowToast.getLatestToast().getView();
		assertEquals(settings.getString(R.string.onlypro), message.getText().toString());
	}

	@Test
	public void textDialogStoresOnAcceptOnly() {
		AlertDialog dialog = dialog(R.id.serverbtn);
		((EditText) dialog.findViewById(R.id.editText)).setText("radio.test");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("radio.test", Prefs.getServerHost());
		assertEquals("radio.test", text(R.id.serverip));
		dialog = dialog(R.id.serverbtn);
		((EditText) dialog.findViewById(R.id.editText)).setText("other.test");
		// Cancelling leaves the host stored from the accepted dialog, even though different text
		// was typed.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("radio.test", Prefs.getServerHost());
	}

	@Test
	public void portDialogsStoreANumberAndKeepTheStoredPortOtherwise() {
		for (String mode : new String[] {"icecast", "shoutcast"}) {
			Prefs.prefs.edit().putString("OutputMode", mode).commit();
			open();
			// Only the first entry is a number. The empty text and "+-" are rejected, and the port
			// stays the 8010 stored on the first pass, in both server modes.
			for (String typed : new String[] {"8010", "", "+-"}) {
				AlertDialog dialog = dialog(R.id.btnpuerto);
				((EditText) dialog.findViewById(R.id.editText)).setText(typed);
				press(dialog, DialogInterface.BUTTON_POSITIVE);
				assertEquals(8010, Prefs.getServerPort());
				assertEquals("8010", text(R.id.port));
			}
		}
	}

	@Test
	public void spinnerDialogStoresOnAcceptOnly() {
		AlertDialog dialog = dialog(R.id.kbpsbtn);
		Spinner spinner = dialog.findViewById(R.id.bitrateSpinner);
		assertEquals("128 Kbp/s", spinner.getSelectedItem());
		// Spinner index 14 is the 192 Kbp/s entry. Index 0 is chosen later and then cancelled.
		spinner.setSelection(14);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(192, Prefs.getLameBitrate());
		assertEquals("192 Kbp/s", text(R.id.bitrate));
		dialog = dialog(R.id.kbpsbtn);
		((Spinner) dialog.findViewById(R.id.bitrateSpinner)).setSelection(0);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(192, Prefs.getLameBitrate());
	}

	@Test
	public void seekBarDialogStoresOnAcceptOnly() {
		AlertDialog dialog = dialog(R.id.aumentomusica);
		SeekBar bar = dialog.findViewById(R.id.dbSeekBar);
		// The bar's progress maps to dB as (progress − 100) / 10: 100 is the start position, and
		// 125 gives 2.5 dB both in the label and in the stored gain.
		assertEquals(100, bar.getProgress());
		bar.setProgress(125);
		assertEquals("2.5 dB", ((TextView) dialog.findViewById(R.id.dbTextView)).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2.5f, Prefs.getTrackGain(), 0f);
		dialog = dialog(R.id.aumentomusica);
		bar = dialog.findViewById(R.id.dbSeekBar);
		// Reopening places the bar at the step matching the stored 2.5 dB, which is 125.
		assertEquals(125, bar.getProgress());
		bar.setProgress(0);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2.5f, Prefs.getTrackGain(), 0f);
	}

	@Test
	public void gainDialogsReopenAtTheStoredStepAndAcceptKeepsIt() {
		for (int button : new int[] {R.id.aumentomusica, R.id.aumentomicro}) {
			AlertDialog dialog = dialog(button);
			((SeekBar) dialog.findViewById(R.id.dbSeekBar)).setProgress(button == R.id.aumentomusica ? 27 : 2);
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			dialog = dialog(button);
			assertEquals(button == R.id.aumentomusica ? 27 : 2, ((SeekBar) dialog.findViewById(R.id.dbSeekBar)).getProgress());
			// Accepting the reopened dialog without moving the bar must not shift the stored value
			// by rounding.
			press(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(-7.3f, Prefs.getTrackGain(), 0f);
		assertEquals(-9.8f, Prefs.getMicGain(), 0f);
	}

	@Test
	public void tracksFolderPickerIgnoresAnEmptyOrTooShortPick() throws Exception {
		String folder = Prefs.getTracksFolder();
		// No paths at all, and then a path as short as "/a": neither changes the tracks folder,
		// and neither raises the list-changed flag.
		pick(R.id.directorio);
		pick(R.id.directorio, "/a");
		assertEquals(folder, Prefs.getTracksFolder());
		assertFalse(Prefs.prefs.getBoolean("ListaCancionesModificada", false));
	}

	@Test
	public void folderPickersStoreThePickedFolder() throws Exception {
		// A picked file path stores its parent folder and raises "ListaCancionesModificada", so
		// the music list gets rebuilt.
		pick(R.id.directorio, "/mnt/music/song.mp3");
		assertEquals("/mnt/music", Prefs.getTracksFolder());
		assertEquals("/mnt/music", text(R.id.dirmusica));
		assertTrue(Prefs.prefs.getBoolean("ListaCancionesModificada", false));
		// A picked folder path is stored as it is, here for the recording folder on the icecast
		// page.
		pick(R.id.grabacionbtn, "/mnt/icecast");
		assertEquals("/mnt/icecast", Prefs.getLiveRecordFolder());
		assertEquals("/mnt/icecast", text(R.id.dirgrabacion));

		Prefs.prefs.edit().putString("OutputMode", "shoutcast").commit();
		// The recording button is on the server page, so the activity is rebuilt in shoutcast mode
		// to test that page's picker. It also stores the parent of a picked file.
		open();
		pick(R.id.grabacionbtn, "/mnt/shoutcast/take.mp3");
		assertEquals("/mnt/shoutcast", Prefs.getLiveRecordFolder());
		assertEquals("/mnt/shoutcast", text(R.id.dirgrabacion));
	}
}
