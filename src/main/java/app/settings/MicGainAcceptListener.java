/*
 * Saves the microphone gain when Accept is pressed. It turns the dialog's 0..200 bar back into a
 * -10.0..+10.0 dB float in 0.1 dB steps and stores it as "MicGain".
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;

import app.settings2.Prefs;
import es.zalmedex.MediaCast.R;

public final class MicGainAcceptListener implements DialogInterface.OnClickListener {
    public final View dialogView;
    public MicGainAcceptListener(View view) {
        super();
        dialogView = view;
    }

    public final void onClick(DialogInterface dialog, int which) {
       SeekBar seekBar = dialogView.findViewById(R.id.dbSeekBar);
       // Dividing by 10f keeps the fraction: progress 125 gives (125 - 100) / 10 = 2.5, and 0
       // gives -10.0.
       float gainValue = (seekBar.getProgress() - 100) / 10f;

       Prefs.prefs.edit().putFloat("MicGain", gainValue).commit();
    }
}
