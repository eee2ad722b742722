/*
 * Cancel button of the buffer dialog; it writes no preference, leaving the stored factor
 * unchanged.
 */
package app.settings;

import android.content.DialogInterface;

public final class CancelBufferListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // User cancelled, do nothing!
    }
}
