/*
 * Each run copies the shared player's position to the seek bar and refreshes the time label in the
 * chosen timeMode.
 */
package app.settings;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import java.io.IOException;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import app.audio.AudioPlayer;

public final class ProgressUpdater implements Runnable {
    public final FragmentRadio radio;

    public ProgressUpdater(FragmentRadio radio) {
        this.radio = radio;
    }


    public void run() {
        // Any other exception, such as a null player or view, is dropped, so that run does
        // nothing.
        try {
            // Skipped while seeking is set so a drag in progress is not overwritten; the time text
            // still updates.
            if (!this.radio.seeking) {
                DiscreteSeekBar progress = FragmentRadio.seekBar;
                AudioPlayer player = FragmentRadio.player;
                // Stays 0 when the channel is null or reading it fails, which moves the bar to the
                // start.
                int position = 0;
                try {
                    if (player.input.getChannel() != null) {
                        // Max and progress come from the channel's size and position, so the bar
                        // measures bytes, not time.
                        progress.setMax((int) player.input.getChannel().size());
                        position = (int) player.input.getChannel().position();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                progress.setProgress(position);
            }
            FragmentRadio.timeLeftView.setText(FragmentRadio.player.getTimeText(this.radio.timeMode));
        } catch (Exception e2) {
        }
    }
}
