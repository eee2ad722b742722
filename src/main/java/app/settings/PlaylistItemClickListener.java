/*
 * Applies a pick from the playlist dialog. It reloads FragmentRadio.tracksList from the tracks
 * folder with the chosen name, saves that name under the PlayList preference and closes the
 * dialog.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import app.settings2.Prefs;

public final class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The dialog rows were built from this same array, so a position maps straight to a name;
     * position 0 is the all-songs label.
     */
    public final CharSequence[] sequences;
    public final AlertDialog dialog;

    public PlaylistItemClickListener(CharSequence[] sequences, AlertDialog dialog) {
        this.sequences = sequences;
        this.dialog = dialog;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FragmentRadio.tracksList.loadTracks(Prefs.getTracksFolder(), (String) this.sequences[position]);
        String playlist = (String) this.sequences[position];
        // commit writes synchronously, so the name is saved before the dialog closes.
        Prefs.prefs.edit().putString("PlayList", playlist).commit();
        this.dialog.dismiss();
    }
}
