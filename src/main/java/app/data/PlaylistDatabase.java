/*
 * Keeps playlists in one SQLite table in which every row carries its playlist's name. A playlist's
 * own row has no track, and each added track adds a row with its path in canciones. For example,
 * rows (1, "Rock", null) and (2, "Rock", "/a.mp3") give one name, "Rock", with one track.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Table playlist: one row per created playlist (canciones null) and one per track added to it.
 */
public final class PlaylistDatabase extends SQLiteOpenHelper {

	public PlaylistDatabase(Context context) {
		// The schema is version 1, and onUpgrade below does nothing.
		super(context, "playlists.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, canciones TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The distinct playlist names, or null when there are none.
	 */
	public ArrayList<Playlist> getPlaylists() {
		ArrayList<Playlist> playlists = new ArrayList<>();
		// The distinct query (first argument true) lists each name once, although it repeats in
		// every track row.
		Cursor cursor = getReadableDatabase().query(true, "playlist", new String[]{"nombre"}, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			playlists.add(new Playlist(cursor.getString(0)));
		}
		cursor.close();
		return playlists.isEmpty() ? null : playlists;
	}

	/**
	 * The tracks of one playlist: path and row id, in the order they were added.
	 */
	public Cursor getRecords(String playlist) {
		// The NOT NULL filter leaves out the playlist's own row. Ordering by the AUTOINCREMENT _id
		// keeps the order of adding. The caller closes the returned cursor.
		return getReadableDatabase().query("playlist", new String[]{"canciones", "_id"},
				"nombre = ? AND canciones IS NOT NULL", new String[]{playlist}, null, null, "_id");
	}
}
