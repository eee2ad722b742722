/*
 * Cancel handler for the mic gain dialog; it does nothing, so "MicGain" stays as it was.
 */
package app.settings;

import android.content.DialogInterface;

public final class MicGainCancelListener implements DialogInterface.OnClickListener {
    public MicGainCancelListener() {
        super();
    }

    public final void onClick(DialogInterface dialog, int which) {

    }
}
