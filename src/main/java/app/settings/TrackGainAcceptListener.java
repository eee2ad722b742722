/*
 * Saves the track gain when Accept is pressed. It turns the dialog's 0..200 bar into a
 * -10.0..+10.0 dB float in 0.1 dB steps and stores it as "TrackGain".
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;

import app.settings2.Prefs;
import es.zalmedex.MediaCast.R;

public final class TrackGainAcceptListener implements DialogInterface.OnClickListener {
    public final View dialogView;
    public TrackGainAcceptListener(View view) {
        super();
        dialogView = view;
    }

    public final void onClick(DialogInterface dialog, int which) {
        SeekBar seekBar = dialogView.findViewById(R.id.dbSeekBar);
        // Progress 26 gives (26 - 100) / 10 = -7.4, and 200 gives 10.0; dividing by 10f keeps the
        // tenths.
        float gainValue = (seekBar.getProgress()- 100) / 10f;

        Prefs.prefs.edit().putFloat("TrackGain", gainValue).commit();
    }

}
