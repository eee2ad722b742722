/*
 * Writes the "OnlySupport" check box state to preferences on each click and then marks the
 * playlist as modified.
 */
package app.settings;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import app.settings2.Prefs;

public final class OnlySupportClickListener implements View.OnClickListener {

    public final CheckBox onlySupportBox;
    public OnlySupportClickListener(CheckBox supportCheck) {
        super();
        onlySupportBox = supportCheck;
    }
    public final void onClick(View v) {

        SharedPreferences.Editor editor;
        // A check box has already toggled by the time onClick runs, so isChecked gives the new
        // state; both branches store that state.
        if (onlySupportBox.isChecked()) {
            editor = Prefs.prefs.edit().putBoolean("OnlySupport", true);
        } else {
            editor = Prefs.prefs.edit().putBoolean("OnlySupport", false);
        }
        editor.commit();

        // The playlist flag is set on every click, even if the box was toggled back to its earlier
        // value.
        SettingsFragment.settingsStore.setPlaylistModified(true);
    }
}
