package app.settings;

import android.view.View;
import android.widget.CheckBox;

/**
 * Click handler for the live-record checkbox; each click hands the box's already toggled checked
 * state to IcecastSettingsFragment's shared settings.
 */
public final class RecordCheckListener implements View.OnClickListener {
    public final CheckBox record;

    public RecordCheckListener(CheckBox check) {
        record = check;
    }

    @Override
    public void onClick(View view) {
        IcecastSettingsFragment.settings.setLiveRecord(record.isChecked());
    }
}
