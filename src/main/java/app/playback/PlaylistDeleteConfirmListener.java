/*
 * Runs when the remove confirmation is accepted. It deletes the playlist named in the row and
 * closes the playlist dialog. If that playlist was the selected one, it switches the saved
 * selection to the all-songs playlist and reloads the track list.
 */
package app.playback;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.settings2.Prefs;

import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import app.data.PlaylistDatabase;

public final class PlaylistDeleteConfirmListener implements
		DialogInterface.OnClickListener {
	public final PlaylistDeleteListener listener;

	public PlaylistDeleteConfirmListener(PlaylistDeleteListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		PlaylistDatabase database = listener.adapter.database;
		PlaylistAdapter.PlaylistViewHolder holder = listener.holder;

		// The name is read from the row's view at confirm time. Every row with that name is
		// deleted, which removes each track entry of the playlist at once.
		String name = holder.nameView.getText().toString();
		SQLiteDatabase writableDatabase = database.getWritableDatabase();
		writableDatabase.delete("playlist", "nombre = ?", new String[] { name });
		writableDatabase.close();
		listener.adapter.dialog.dismiss();
		// the removed playlist was the selected one: fall back to all songs
		if (listener.adapter.preferences.getPlaylistName().equals(
				holder.nameView.getText().toString()))
		{
			String allSongs = listener.adapter.context.getResources().getString(
					R.string.all_songs);
			// The new selection is stored under the PlayList key before the tracks are reloaded
			// for the selected playlist name.
			Prefs.prefs.edit().putString("PlayList", allSongs).commit();
			FragmentRadio.tracksList
					.loadTracks(Prefs.getTracksFolder(),
							listener.adapter.preferences.getPlaylistName());
		}
	}

}
