/*
 * Runs when the user confirms removing a track. It deletes that one playlist row by its id and
 * reloads the track list for the selected playlist, so the entry disappears.
 */
package app.playback;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.settings2.Prefs;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import app.audio.EffectItem;
import app.data.PlaylistDatabase;

public final class RemoveFromPlaylistConfirmListener implements
		DialogInterface.OnClickListener {
	public final RemoveFromPlaylistListener listener;

	public RemoveFromPlaylistConfirmListener(
			RemoveFromPlaylistListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		TrackAdapter adapter = listener.adapter;
		PlaylistDatabase database = adapter.database;
		// position indexes visibleTracks, the filtered list on screen, so the row tapped is the
		// row removed.
		EffectItem plitem = adapter.visibleTracks.get(listener.position);
		SQLiteDatabase writableDatabase = database.getWritableDatabase();
		writableDatabase.delete("playlist", "_id=" + plitem.id, null);
		writableDatabase.close();
		FragmentRadio.tracksList
				.loadTracks(
						Prefs.getTracksFolder(),
						adapter.preferences
								.getPlaylistName());
	}
}
