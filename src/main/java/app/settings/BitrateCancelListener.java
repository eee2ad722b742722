/*
 * Cancel handler for the sample-rate dialog; it does nothing, so "Samplerate" is left unchanged.
 */
package app.settings;

import android.content.DialogInterface;

public final class BitrateCancelListener implements DialogInterface.OnClickListener {
    public BitrateCancelListener() {
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
