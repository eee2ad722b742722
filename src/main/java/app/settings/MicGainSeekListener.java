/*
 * Updates the mic gain label on each bar change, using the same mapping as MicGainAcceptListener,
 * so the label shows the value that Accept would store.
 */
package app.settings;

import android.widget.SeekBar;
import android.widget.TextView;

public final class MicGainSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView dbTextView;
    public MicGainSeekListener(TextView text) {
        super();
        dbTextView = text;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 73 shows "-2.7 dB", 100 shows "0.0 dB" and 200 shows "10.0 dB".
        float x = (progress - 100) / 10f;
        dbTextView.setText((Float.toString(x)+" dB"));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
