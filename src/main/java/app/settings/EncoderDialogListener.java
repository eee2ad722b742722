/*
 * Applies the encoder picked by index. For 0 (MP3) and 2 (OGG) it stores the format in the shared
 * Prefs, updates the format label and sets the recreate flag. For 1 (AAC) it does the same only
 * when MediaCast.codec equals a fixed string; otherwise it shows the onlypro message and changes
 * nothing.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.MediaCast;
import app.util.MessageUtils;

public final class EncoderDialogListener implements DialogInterface.OnClickListener {
        public final EncoderClickListener clickListener;

        public EncoderDialogListener(EncoderClickListener ec) {
            clickListener = ec;
        }

        public final void onClick(DialogInterface dialog, int which) {
            String value = "MP3";
            switch(which) {
                case 0:
                    SettingsFragment.settingsStore.setEncodingFormat("MP3");
                    this.clickListener.formatView.setText("MP3");
                    // Each branch that stores a format also sets the recreate flag; the refused
                    // AAC branch does not.
                    SettingsFragment.settingsStore.setRecreate(true);
                    break;
                case 1:
                    // When the strings don't match, neither the stored format nor the label
                    // changes.
                    if (!MediaCast.codec.equals("5199a897655e571a9f620968395a8b23")) {
                        MessageUtils.show(Toast.LENGTH_LONG, 0, this.clickListener.settingsFragment.getActivity(), this.clickListener.settingsFragment.getString(R.string.onlypro));
                    } else {
                        SettingsFragment.settingsStore.setEncodingFormat("AAC");
                        this.clickListener.formatView.setText("AAC");
                        SettingsFragment.settingsStore.setRecreate(true);
                    }
                    break;
                case 2:
                    value = "OGG";
                    SettingsFragment.settingsStore.setEncodingFormat(value);
                    this.clickListener.formatView.setText(value);
                    SettingsFragment.settingsStore.setRecreate(true);
                    break;
            }

        }
    }
