/*
 * Scrapes a category page for mp3 links on a background thread and hands the results to the
 * effects fragment on the UI thread. fetch downloads the page, LINK picks out each link with its
 * text and any trailing time, and doInBackground builds three parallel lists (titles, times,
 * addresses) with the same index for each link.
 */
package app.media.loader;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import app.settings.EffectsFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a category page and lists its mp3 links: title from the link text, the time that follows
 * the link when the page gives one, and the link's address. The lists go to the effects
 * fragment's download dialog; a failed load hands over none.
 */
public class PacdvLoadTask extends AsyncTask<String, Void, String[][]> {

	/**
	 * Group 1 is an href ending in .mp3, group 2 is the link's inner HTML and group 3 is an
	 * optional m:ss after it, with or without parentheses. For example, <a
	 * href="x/bell.mp3">Bell</a> (0:05) gives "x/bell.mp3", "Bell" and "0:05". DOTALL lets link
	 * text span lines.
	 */
	public static final Pattern LINK = Pattern.compile(
			"<a[^>]*href=\"([^\"]+\\.mp3)\"[^>]*>(.*?)</a>\\s*(?:\\(?(\\d+:\\d\\d)\\)?)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Reads the whole body into memory in 8 KB chunks and decodes it as UTF-8. It is shared with
	 * FreesoundSearchTask.
	 */
	public static String fetch(String address) throws Exception {
		InputStream in = new URL(address).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@Override
	protected String[][] doInBackground(String... urls) {
		try {
			ArrayList<String> titles = new ArrayList<>(), times = new ArrayList<>(), links = new ArrayList<>();
			Matcher m = LINK.matcher(fetch(urls[0]));
			while (m.find()) {
				// Tags inside the link text, such as <b>, are removed before the text is used as a
				// title.
				String title = m.group(2).replaceAll("<[^>]*>", "").trim();
				// Relative links are resolved against the page address: on a page at
				// /cat/list.html, x/bell.mp3 becomes /cat/x/bell.mp3.
				links.add(new URL(new URL(urls[0]), m.group(1)).toString());
				// Links with no text get the file name: "x/bell.mp3" becomes "bell".
				titles.add(title.isEmpty() ? m.group(1).replaceAll(".*/|\\.mp3$", "") : title);
				times.add(m.group(3) == null ? "" : m.group(3));
			}
			return new String[][]{titles.toArray(new String[0]), times.toArray(new String[0]), links.toArray(new String[0])};
		} catch (Exception e) {
			e.printStackTrace();
			// Three null rows are returned, and onPostExecute still passes them on.
			return new String[3][];
		}
	}

	/**
	 * Runs on the UI thread and hands the lists to the effects fragment of the current activity.
	 */
	@Override
	protected void onPostExecute(String[][] lists) {
		// Only the first EffectsFragment gets the lists. With none in the manager, they are
		// dropped.
		for (Fragment fragment : EffectsFragment.activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof EffectsFragment) {
				((EffectsFragment) fragment).showEffectList(lists[0], lists[1], lists[2]);
				return;
			}
		}
	}
}
