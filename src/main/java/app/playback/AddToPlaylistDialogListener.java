/*
 * Handles a pick in the playlist chooser. It looks up the track at the owning
 * AddToPlaylistListener's position in the adapter's visible list, then inserts one playlist row
 * that pairs the chosen name with that track's path.
 */
package app.playback;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.audio.EffectItem;
import app.data.PlaylistDatabase;

/**
 * Adds the track's path to the chosen playlist as a new nombre/canciones row. which indexes
 * playlistNames.
 */
public final class AddToPlaylistDialogListener implements DialogInterface.OnClickListener {

	public final AddToPlaylistListener listener;
	public final CharSequence[] playlistNames;

	public AddToPlaylistDialogListener(AddToPlaylistListener listener,
			CharSequence[] playlistNames
			) {
		super();
		this.listener = listener;
		this.playlistNames =  playlistNames;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// position indexes visibleTracks, the filtered list, so it names the track that was on
		// screen in the tapped row.
		EffectItem plitem = listener.adapter.visibleTracks.get(listener.position);
		PlaylistDatabase database = listener.adapter.database;
		String playlistname = (String) (playlistNames[which]);
		String path = plitem.path;

		// When no writable database comes back, nothing is written. Otherwise the connection is
		// closed right after the single insert.
		SQLiteDatabase writableDatabase = database.getWritableDatabase();
		if (writableDatabase != null) {
			ContentValues values = new ContentValues();
			values.put("nombre", playlistname);
			values.put("canciones", path);
			writableDatabase.insert("playlist", null, values);
			writableDatabase.close();
		}

	}		
}
