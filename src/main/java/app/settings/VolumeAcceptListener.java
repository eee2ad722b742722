/*
 * Accept handler for the effects volume dialog; it does nothing, so the button only closes the
 * dialog.
 */
package app.settings;

import android.content.DialogInterface;

public final class VolumeAcceptListener implements DialogInterface.OnClickListener {
    public VolumeAcceptListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
