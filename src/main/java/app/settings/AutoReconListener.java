/*
 * Saves the checkbox's state as the auto-reconnect preference each time the box is clicked.
 */
package app.settings;

import android.view.View;
import android.widget.CheckBox;

import app.settings2.Prefs;

public final class AutoReconListener implements View.OnClickListener {

    public final CheckBox checkBox;

    public AutoReconListener(CheckBox checkBox) {

        this.checkBox = checkBox;

    }

    @Override
    public final void onClick(View v) {

        // Read at click time, so it uses the Prefs the fragment last created.
        Prefs settings = ShoucastSettingsFragment.settings;
        boolean reconnect = checkBox.isChecked();
        settings.setAutoReconnect(reconnect);

    }

}
