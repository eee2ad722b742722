/*
 * Does nothing on click, so the metadata dialog closes and its text is not saved.
 */
package app.settings;

import android.content.DialogInterface;

public final class MetadataCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) { }

}
