/*
 * Turns the effects dial into a gain. The dial value minus 50 becomes FragmentRadio.effectsLevel
 * in decibels. That level is added to the track gain, and 10^(dB/20) is stored as the engine's
 * linear effectsFactor.
 */
package app.settings;

import com.sdsmdg.harjot.crollerTest.Croller;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import app.settings2.Prefs;
import app.audio.EffectsEngine;

public final class VolumeChangeListener implements Croller.onProgressChangedListener {
    @Override
    public void onProgressChanged(int progress) {
        FragmentRadio.effectsLevel = progress - 50;

        // Below -47, that is a dial under 3, the level becomes Integer.MIN_VALUE, so the factor
        // underflows to 0 and effects are muted.
        if (FragmentRadio.effectsLevel < -47) {
            FragmentRadio.effectsLevel = Integer.MIN_VALUE;
        }
        EffectsEngine effectsEngine = FragmentRadio.effects;
        double volume = (double) Prefs.getTrackGain() + FragmentRadio.effectsLevel;
        // For example, dial 60 with a track gain of 0 gives level 10 and a factor of 10^0.5, about
        // 3.16.
        effectsEngine.effectsFactor = Math.pow(10.0d, volume / 20.0d);
    }
}
