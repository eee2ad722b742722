/*
 * Stores the "SD" check box state on each click; SettingsFragment reads it to pick the file
 * picker's starting volume.
 */
package app.settings;

import android.view.View;
import android.widget.CheckBox;

import app.settings2.Prefs;

public final class SdClickListener implements View.OnClickListener {

    public final CheckBox sdBox;
    public SdClickListener(CheckBox sdcheck) {
        super();
        sdBox = sdcheck;
    }
    public void onClick(View v) {
        boolean isChecked = sdBox.isChecked();
        Prefs.prefs.edit().putBoolean("SD", isChecked).commit();
    }
}
