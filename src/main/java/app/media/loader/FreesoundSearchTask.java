/*
 * Searches the Freesound text API and returns the same three parallel lists as its parent task, so
 * the inherited onPostExecute hands them to the effects fragment in the same way.
 */
package app.media.loader;

import android.content.Context;
import android.net.Uri;

import app.settings2.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the Freesound API for the typed text and lists name, duration and mp3 preview address
 * of each result. The service address and token are the settings "FreesoundUrl" and
 * "FreesoundToken"; the address defaults to the real service.
 */
public class FreesoundSearchTask extends PacdvLoadTask {

	public final Context context;

	public FreesoundSearchTask(Context context) {
		this.context = context;
	}

	@Override
	protected String[][] doInBackground(String... query) {
		try {
			// The new Prefs object is discarded, and the lines below read the static Prefs.prefs.
			new Prefs(context);
			// appendQueryParameter encodes the query and token values, so spaces and symbols in
			// the typed text cannot break the address.
			String address = Uri.parse(Prefs.prefs.getString("FreesoundUrl", "https://freesound.org/apiv2") + "/search/text/")
					.buildUpon().appendQueryParameter("query", query[0])
					.appendQueryParameter("fields", "name,duration,previews")
					.appendQueryParameter("token", Prefs.prefs.getString("FreesoundToken", "")).build().toString();
			JSONArray results = new JSONObject(fetch(address)).getJSONArray("results");
			// Row 0 holds names, row 1 times and row 2 preview addresses, with the same index for
			// the same sound.
			String[][] lists = new String[3][results.length()];
			for (int i = 0; i < results.length(); i++) {
				JSONObject sound = results.getJSONObject(i);
				// Example: 125.6 s rounds to 126, which becomes "02:06".
				int seconds = (int) Math.round(sound.getDouble("duration"));
				lists[0][i] = sound.getString("name");
				lists[1][i] = String.format("%02d:%02d", seconds / 60, seconds % 60);
				lists[2][i] = sound.getJSONObject("previews").getString("preview-hq-mp3");
			}
			return lists;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, network or JSON, gives three null rows.
			return new String[3][];
		}
	}
}
