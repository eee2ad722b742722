package app.settings;

import android.view.View;

import com.dd.CircularProgressButton;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

public final class PlayButtonClickListener implements View.OnClickListener {

    public final CircularProgressButton button;
    public final FragmentRadio radio;

    public PlayButtonClickListener(FragmentRadio radio, CircularProgressButton button) {
        this.radio = radio;
        this.button = button;
    }

    /**
     * Only switches the button to its spinning state and sets connectRequested. Playback starts
     * wherever FragmentRadio reads that flag.
     */
    public void onClick(View view) {
        this.button.setIndeterminateProgressMode(true);
        this.button.setProgress(50);
        this.radio.connectRequested = true;
    }
}
