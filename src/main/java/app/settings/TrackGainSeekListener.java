/*
 * Updates the track gain label on each bar change, using the same mapping as
 * TrackGainAcceptListener, so the label shows the value that Accept would store.
 */
package app.settings;

import android.widget.SeekBar;
import android.widget.TextView;

public final class TrackGainSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final TextView dbTextView;

    public TrackGainSeekListener(TextView textView) {
        super();
        dbTextView = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress 125 shows "2.5 dB" and progress 0 shows "-10.0 dB".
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
