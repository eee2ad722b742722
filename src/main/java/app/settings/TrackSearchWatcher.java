/*
 * Filters the track list while the user types. Each change passes the whole current text to
 * FragmentRadio.tracksList.setSearch, including when the field becomes empty.
 */
package app.settings;

import android.text.Editable;
import android.text.TextWatcher;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

public final class TrackSearchWatcher implements TextWatcher {
    public TrackSearchWatcher() {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        FragmentRadio.tracksList.setSearch(s.toString());
    }
}
