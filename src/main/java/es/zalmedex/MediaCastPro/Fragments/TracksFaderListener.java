/*
 * Sets the tracks level from the fader knob: progress minus 50, with anything below -47 becoming
 * Integer.MIN_VALUE, then applies saved track gain plus that level.
 */
package es.zalmedex.MediaCastPro.Fragments;

import com.sdsmdg.harjot.crollerTest.Croller;

public final class TracksFaderListener implements Croller.onProgressChangedListener {

    @Override
    public final void onProgressChanged(final int progress) {
        FragmentRadio.tracksLevel = progress - 50;
        if (FragmentRadio.tracksLevel < -47) {
            FragmentRadio.tracksLevel = Integer.MIN_VALUE;
        }
        FragmentRadio.effects.setTracksGain((double) FragmentRadio.preferences.getTrackGain() + FragmentRadio.tracksLevel);

    }
}
