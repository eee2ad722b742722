/*
 * Reads and writes app settings in the private SharedPreferences file named SettingsFile. The
 * store lives in a static field filled by the constructor, so an instance must be created before
 * any static accessor runs, or the field is still null. Getters return fixed defaults when a key
 * is absent, and setters write each change synchronously with commit.
 */
package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import es.zalmedex.MediaCast.R;

import java.io.File;

public final class Prefs {
	public final Context context;
	public static SharedPreferences prefs;

	public Prefs(Context context) {
        this.context = context;
		// Every instance rebinds the same shared static field.
		Prefs.prefs = this.context.getSharedPreferences("SettingsFile", Context.MODE_PRIVATE);
	}

    public static int getLameBitrate() {
        return Prefs.prefs.getInt("LameBitrate", 128);
    }

	public static String getLiveRecordFolder() {
    // Creates a single-level MediaCast folder under external storage as the default, even when a
    // stored folder overrides it; mkdir does not create missing parent folders.
    String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath() + "/MediaCast";
    File externalStoragePublicDirectory = new File(externalStorageDirectory);
    if (!externalStoragePublicDirectory.exists()) {
        externalStoragePublicDirectory.mkdir();
    }
    return Prefs.prefs.getString("LiveRecordFolder", externalStorageDirectory);
}

    public static String getMetadataFormat() {
        return Prefs.prefs.getString("Metadata", "_song_ _artist_");
    }

    public static float getMicGain() {
        return Prefs.prefs.getFloat("MicGain", 0.0F);
    }

    public final String getPlaylistName() {
        // This is an instance method because the default name comes from the app's string
        // resources through the stored Context.
        return Prefs.prefs.getString("PlayList", this.context.getResources().getString(R.string.all_songs));
    }

	public static String getEncodingFormat() {
		// The key named isMp3 holds the format name as a string, not a boolean.
		return Prefs.prefs.getString("isMp3", "MP3");
    }

	public static String getOutputMode() {
		return Prefs.prefs.getString("OutputMode", "icecast");
	}

    public static String getServerHost() {
        return Prefs.prefs.getString("ServerHostname", "localhost");
    }

    public static String getServerPassword() {
        return Prefs.prefs.getString("ServerPassword", "1234");
    }

    public static int getServerPort() {
        return Prefs.prefs.getInt("ServerPort", 8000);
    }

    public static float getTrackGain() {
        return Prefs.prefs.getFloat("TrackGain", 0.0F);
    }

	public static String getTracksFolder() {
	    // Same default folder as the live-record folder, created on each call when it is absent.
	    String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath();
        String tracksFolder = externalStorageDirectory+ "/MediaCast";
        File externalStoragePublicDirectory = new File(tracksFolder);
        if (!externalStoragePublicDirectory.exists()) {
            externalStoragePublicDirectory.mkdir();
        }
		return Prefs.prefs.getString("TracksFolder", tracksFolder);
		}

    public static void setAutoReconnect(boolean enabled) {
        // commit writes to storage before returning, unlike apply.
        Prefs.prefs.edit().putBoolean("AutoRecon", enabled).commit();
    }

	public static void setEncodingFormat(String format) {
        Prefs.prefs.edit().putString("isMp3", format).commit();
    }

    public static void setLiveRecord(boolean enabled) {
        Prefs.prefs.edit().putBoolean("LiveRecord", enabled).commit();
    }

	public static void setPlaylistModified(boolean modified) {
        Prefs.prefs.edit().putBoolean("ListaCancionesModificada", modified).commit();
    }

	public static void setRecreate(boolean recreate) {
        Prefs.prefs.edit().putBoolean("Recrear", recreate).commit();
    }

}
