/*
 * Opens a list dialog of encoder names. EncoderDialogListener receives the chosen index and reads
 * formatView and settingsFragment back through this object to update the label and show messages.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.zalmedex.MediaCast.R;

public final class EncoderClickListener implements View.OnClickListener {

    public final TextView formatView;
    public final SettingsFragment settingsFragment;

    public EncoderClickListener(SettingsFragment sf, TextView ft) {
        this.settingsFragment = sf;
        this.formatView = ft;
    }


    public void onClick(View v) {
        // The order sets the indexes that EncoderDialogListener switches on: 0 is MP3, 1 is AAC
        // and 2 is OGG.
        CharSequence[] opciones = new CharSequence[]{"MP3", "AAC", "OGG"};
        AlertDialog.Builder aalert = new AlertDialog.Builder(this.settingsFragment.getActivity());
        aalert.setTitle(this.settingsFragment.getString(R.string.encoder));
        aalert.setItems(opciones, new EncoderDialogListener(this));
        aalert.show();
    }
}
