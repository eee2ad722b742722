/*
 * Keeps the voice-change label in step with the seek bar: each progress change shows progress
 * minus 10 as a plain integer, the same value AudioModAcceptListener stores.
 */
package app.settings;

import android.widget.SeekBar;
import android.widget.TextView;

public final class AudioModSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView dbTextView;

    public AudioModSeekListener(TextView textView) {
        super();
        dbTextView = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress 7 shows -3 and progress 20 shows 10, with no unit added.
        int x = (progress - 10);
        dbTextView.setText(new StringBuilder().append(x));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
