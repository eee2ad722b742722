/*
 * Click handler for the auto-reconnect checkbox: on each click it passes the box's current checked
 * state to the fragment's shared settings object.
 */
package app.settings;

import android.view.View;
import android.widget.CheckBox;

public final class AutoReconCheckListener implements View.OnClickListener {
    public final CheckBox autoRecon;

    public AutoReconCheckListener(CheckBox check) {
        autoRecon = check;
    }

    @Override
    public void onClick(View view) {
        IcecastSettingsFragment.settings.setAutoReconnect(autoRecon.isChecked());
    }
}
