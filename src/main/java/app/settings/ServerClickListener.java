/*
 * Opens a list dialog of server types. ServerDialogListener receives the chosen index and uses
 * serverTypeView and settingsFragment from this object.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.zalmedex.MediaCast.R;

public final class ServerClickListener implements View.OnClickListener {

    public final TextView serverTypeView;
    public final SettingsFragment settingsFragment;

    public ServerClickListener(SettingsFragment se, TextView tipo) {
        this.settingsFragment = se;
        serverTypeView = tipo;
    }

    public final void onClick(View v) {
        // The order sets the indexes that ServerDialogListener switches on: 0 is Icecast and 1 is
        // Shoutcast.
        CharSequence[] opciones = new CharSequence[]{"Icecast V2", "Shoutcast"};

        AlertDialog.Builder servidores = new AlertDialog.Builder(this.settingsFragment.getActivity());
            servidores.setTitle(settingsFragment.getString(R.string.server));
            servidores.setItems(opciones, new ServerDialogListener(this));
            servidores.show();

    }
}
