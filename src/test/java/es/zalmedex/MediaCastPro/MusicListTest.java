/*
 * Checks the music tab's list: three fake mp3 files are placed in the tracks folder with their
 * reported durations and formats, then the list is read back after loading, after typing a search
 * and after a pull-to-refresh. The helpers rows and track are shared with PlaylistTest.
 */
package es.zalmedex.MediaCastPro;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.TreeSet;

import app.settings2.Prefs;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import static org.junit.Assert.assertTrue;

/**
 * The music tab: the tracks folder's mp3 files with title and time, the search box, pull-to-refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicListTest {

	/** Row texts of the list's current adapter, "title mm:ss;" each, sorted (folders list unordered). */
	static String rows() {
		ListAdapter adapter = FragmentRadio.tracksList.getAdapter();
		TreeSet<String> text = new TreeSet<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Passing null as the convertView makes the adapter build a fresh row each time. The
			// TreeSet sorts the rows and merges identical ones. A null adapter gives an empty
			// string.
			View row = adapter.getView(i, null, FragmentRadio.tracksList);
			text.add(((TextView) row.findViewById(R.id.rowtext)).getText() + " " + ((TextView) row.findViewById(R.id.rowtime)).getText() + ";");
		}
		return String.join("", text);
	}

	static File track(String name, long millis, int channels, int rate) throws Exception {
		File file = Robo.mp3("cuack", "MediaCast", name);
		Robo.media(file.getPath(), millis, channels, rate);
		return file;
	}

	@Test
	public void listsSearchesAndRefreshes() throws Exception {
		track("Alpha.mp3", 125000, 2, 44100);
		track("Beta.mp3", 3723000, 2, 44100);
		// The mono 22050 Hz file is the only one that differs in format, and it is missing from
		// the first expected listing.
		track("Mono.mp3", 5000, 1, 22050);
		MediaCast activity = Robo.start();
		// Durations are shown as minutes and seconds with no hour field: 125000 ms is 125 s, shown
		// as 02:05; 3723000 ms is 3723 s, shown as 62:03, not 1:02:03.
		assertTrue(rows(), Robo.waitFor(() -> rows().equals("Alpha.mp3 02:05;Beta.mp3 62:03;"), 10000));

		((EditText) activity.findViewById(R.id.search)).setText("ALP");
		// The lowercase file name still matches the uppercase query "ALP", so the search ignores
		// case.
		assertTrue(rows(), Robo.waitFor(() -> rows().equals("Alpha.mp3 02:05;"), 2000));

		// "OnlySupport" off lists the mono file too, once the list is pulled to refresh.
		Prefs.prefs.edit().putBoolean("OnlySupport", false).commit();
		// The preference change alone does not re-list the folder; this reload is what brings in
		// Mono.mp3, shown as 00:05.
		Robo.refresh(FragmentRadio.tracksList);
		assertTrue(rows(), Robo.waitFor(() -> rows().equals("Alpha.mp3 02:05;Beta.mp3 62:03;Mono.mp3 00:05;"), 10000));
	}
}
