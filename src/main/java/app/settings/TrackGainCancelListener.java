/*
 * Cancel handler for the track gain dialog; it does nothing, so "TrackGain" stays as it was.
 */
package app.settings;

import android.content.DialogInterface;

public final class TrackGainCancelListener implements DialogInterface.OnClickListener {
    public TrackGainCancelListener() {
        super();
    }

    public final void onClick(DialogInterface dialog, int which) {

    }
}
