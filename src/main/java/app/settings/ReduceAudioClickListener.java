/*
 * Stores the "ReduceAudio" check box state on each click; the box has already toggled, so the
 * stored value matches what is shown.
 */
package app.settings;

import android.view.View;
import android.widget.CheckBox;

import app.settings2.Prefs;

public final class ReduceAudioClickListener implements View.OnClickListener {
    public final CheckBox reduceAudioBox;
    public ReduceAudioClickListener(CheckBox reduceCheck) {
        super();
        reduceAudioBox = reduceCheck;
    }
    public final void onClick(View v) {
        boolean isChecked = reduceAudioBox.isChecked();
        Prefs.prefs.edit().putBoolean("ReduceAudio", isChecked).commit();
    }
}
