/*
 * Handles a tap on a track row's add button. It reloads the playlists into the adapter, turns them
 * into an array of names and shows a chooser dialog. AddToPlaylistDialogListener handles the pick
 * and reads the adapter and position kept here.
 */
package app.playback;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import es.zalmedex.MediaCast.R;

import app.util.MessageUtils;
import app.data.Playlist;

public final class AddToPlaylistListener implements View.OnClickListener {

    public final TrackAdapter adapter;
    public final int position;

    public AddToPlaylistListener(TrackAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Reloaded on each tap, so the chooser lists playlists created after the row was built.
        adapter.playlists = adapter.database.getPlaylists();
        // A null list means there are no playlists: a toast is shown and no dialog opens.
        if (adapter.playlists == null) {
            MessageUtils.show(Toast.LENGTH_LONG, 0, adapter.context, adapter.context.getString(R.string.noPlaylist));
            return;
        }
        CharSequence[] playlistNames = new CharSequence[adapter.playlists.size()];
        int i = 0;
        for (Object list : adapter.playlists) {
            // i follows iteration order, so the dialog's which index maps back to this same
            // playlist name.
            playlistNames[(i++)] = ((Playlist) list).name.toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle(adapter.context.getResources().getString(
                R.string.msg_playlistName));
        AddToPlaylistDialogListener dialogListener = new AddToPlaylistDialogListener(this,
                playlistNames);
        builder.setItems(playlistNames, dialogListener);
        builder.show();

    }
}
