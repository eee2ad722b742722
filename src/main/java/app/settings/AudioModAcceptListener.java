/*
 * Saves the voice-change dialog's choice when Accept is pressed. It reads the dialog's seek bar,
 * shifts the bar's 0..20 range to -10..+10, stores the result as "AudioMod" and passes it straight
 * to FragmentRadio.applyAudioMode.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;

import app.settings2.Prefs;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

public final class AudioModAcceptListener implements DialogInterface.OnClickListener {
    /**
     * The inflated dialog layout that holds dbSeekBar; the bar is looked up again on each click.
     */
    public final View dialogView;
    public AudioModAcceptListener(View view) {
        super();
        dialogView = view;
    }

    public final void onClick(DialogInterface dialog, int which) {
        SeekBar seekBar = dialogView.findViewById(R.id.dbSeekBar);
        // This removes the +10 offset that SettingsFragment adds when it fills the bar, so
        // progress 13 is stored as 3 and progress 0 as -10.
        int gainValue = (seekBar.getProgress() - 10);

        Prefs.prefs.edit().putInt("AudioMod", gainValue).commit();
        FragmentRadio.applyAudioMode(gainValue);
    }
}
