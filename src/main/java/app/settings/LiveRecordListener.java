/*
 * Saves the checkbox's state as the live-record preference each time the box is clicked.
 */
package app.settings;

import android.view.View;
import android.widget.CheckBox;

import app.settings2.Prefs;

public final class LiveRecordListener implements View.OnClickListener {

    public final CheckBox checkBox;

    public LiveRecordListener(CheckBox checkBox) {

        this.checkBox = checkBox;

    }

    @Override
    public final void onClick(View v) {

        // Read at click time, so it uses the Prefs the fragment last created.
        Prefs settings = ShoucastSettingsFragment.settings;
        boolean record = checkBox.isChecked();
        settings.setLiveRecord(record);

    }

}
