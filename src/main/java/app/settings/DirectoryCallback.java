/*
 * Takes the file picker's selection and turns it into the tracks folder. It uses only the first
 * selected path, shows it in SettingsFragment.directoryView, saves it as "TracksFolder" and marks
 * the playlist as modified in SettingsFragment.settingsStore.
 */
package app.settings;

import android.util.Log;

import app.settings2.Prefs;
import com.github.angads25.filepicker.controller.DialogSelectionListener;

public final class DirectoryCallback implements DialogSelectionListener {

    @Override
    public final void onSelectedFilePaths(String[] files) {
        try {
            // An empty selection is only logged; no setting changes.
            if (files.length < 1) {
                Log.e("Files:", "files < 1");
            } else {
                String valorbruto = files[0];
                // This takes the last four characters; a path shorter than that throws, the catch
                // below swallows it, and nothing is saved.
                String dirNav = valorbruto.substring(valorbruto.length() - 4);

                String dirmus = files[0];
                // A picked .mp3 file is replaced by its parent folder, so "/mnt/x/a.mp3" becomes
                // "/mnt/x". The match is case-sensitive, so a ".MP3" path is stored as it is.
                if (dirNav.equals(".mp3")) {
                    int indice = dirmus.lastIndexOf("/");
                    dirmus = dirmus.substring(0, indice);
                }

                SettingsFragment.directoryView.setText(dirmus);
                Prefs.prefs.edit().putString("TracksFolder", dirmus).commit();
                SettingsFragment.settingsStore.setPlaylistModified(true);
            }
        } catch (Exception e) {
        }
    }

}
