/*
 * Cancel handler for the voice-change dialog; it does nothing, so the stored "AudioMod" value
 * stays as it was.
 */
package app.settings;

import android.content.DialogInterface;

public final class AudioModCancelListener implements DialogInterface.OnClickListener {
    public AudioModCancelListener() {
        super();
    }

    public final void onClick(DialogInterface dialog, int which) {

    }
}
