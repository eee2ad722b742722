/*
 * Builds the general settings screen. It inflates the layout, creates the shared Prefs in the
 * static settingsStore, fills labels and check boxes from stored values, and gives each button its
 * listener or dialog. The other listeners in this package reach settingsStore and directoryView
 * through these statics, so onCreateView must run before they fire. The gain and voice dialogs
 * share one seek-bar layout that their Accept listeners read back; the directory picker reports to
 * DirectoryCallback; the rate dialog writes "Samplerate" itself.
 */
package app.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dd.CircularProgressButton;

import app.settings2.Prefs;
import app.settings2.SettingsOptions;
import es.zalmedex.MediaCast.R;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class SettingsFragment extends Fragment {

    /**
     * Static so the listener classes can reach it without a reference; each onCreateView replaces
     * it with a new instance.
     */
    public static Prefs settingsStore;

    /**
     * Static so DirectoryCallback can update it; it always points to the label from the latest
     * onCreateView.
     */
    public static TextView directoryView;
    public View rootView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings_general, container, false);

        final TextView formatView = rootView.findViewById(R.id.formato);
        directoryView = rootView.findViewById(R.id.dirmusica);

        // This is created before any listener is attached, because they all use it.
        settingsStore = new Prefs(getActivity());

        formatView.setText(settingsStore.getEncodingFormat());
        directoryView.setText(settingsStore.getTracksFolder());

        CircularProgressButton serverButton =  rootView.findViewById(R.id.RecordButton);
        CircularProgressButton encoderButton =  rootView.findViewById(R.id.formatobtn);
        CircularProgressButton trackButton = rootView.findViewById(R.id.aumentomusica);
        CircularProgressButton micButton =  rootView.findViewById(R.id.aumentomicro);
        CircularProgressButton directoryButton =  rootView.findViewById(R.id.directorio);
        CircularProgressButton rateButton = rootView.findViewById(R.id.cambioRate);
        CheckBox reduceButton = rootView.findViewById(R.id.reduceAudio);
        CheckBox supportButton = rootView.findViewById(R.id.onlysupport);
        final TextView serverTypeView = rootView.findViewById(R.id.tiposervertxt);
        CircularProgressButton voiceButton = rootView.findViewById(R.id.cambiovoz);
        final TextView ratesView = rootView.findViewById(R.id.rates);
        CheckBox sdButton = rootView.findViewById(R.id.use_sd);

        // Only "shoutcast" changes the label; any other mode keeps the text from the layout.
        if (settingsStore.getOutputMode().equals("shoutcast")) {
            serverTypeView.setText("Shoutcast");
        }

        // The defaults differ: ReduceAudio is off, while OnlySupport and SD are on, so before
        // anything is stored the last two boxes show as checked.
        if (Prefs.prefs.getBoolean("ReduceAudio", false)) {
            reduceButton.setChecked(true);
        }

        if (Prefs.prefs.getBoolean("OnlySupport", true)) {
            supportButton.setChecked(true);
        }

        if (Prefs.prefs.getBoolean("SD", true)) {
            sdButton.setChecked(true);
        }

        // This shows the raw stored number, for example "44100", while the rate dialog later
        // writes the sampleRateLabel text for the same value.
        ratesView.setText(String.valueOf(Prefs.prefs.getInt("Samplerate", 44100)));

        serverButton.setOnClickListener(new ServerClickListener(this, serverTypeView));
        encoderButton.setOnClickListener(new EncoderClickListener(this, formatView));

        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LayoutInflater inflater = getActivity().getLayoutInflater();

                final View dialogView = inflater.inflate(R.layout.alertdialogseek, null);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getString(R.string.song_gain));
                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new TrackGainCancelListener());
                alertDialogBuilder.setPositiveButton(getString(R.string.accept), new TrackGainAcceptListener(dialogView));
                // The gain is read first so the bar and the label both start at the stored value.
                float trackGain = settingsStore.getTrackGain();



                SeekBar seekBar = dialogView.findViewById(R.id.dbSeekBar);
                // The bar runs 0..200 for -10.0..+10.0 dB in 0.1 dB steps: progress = (gain + 10)
                // * 10, so 2.5 dB gives 125. It rounds to the nearest step, as a float such as
                // -7.3 dB gives 26.999998.
                seekBar.setMax(200);
                seekBar.setProgress(Math.round((trackGain +10)*10));

                TextView dbTextView = dialogView.findViewById(R.id.dbTextView);
                // The label is set here because the seek listener is attached only after
                // setProgress, so the first progress change doesn't reach it.
                dbTextView.setText(Float.toString(trackGain)+" dB");

                seekBar.setOnSeekBarChangeListener(new TrackGainSeekListener(dbTextView));

                // Show the alert
                alertDialogBuilder.show();
            }
        });

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LayoutInflater inflater = getActivity().getLayoutInflater();

                final View dialogView = inflater.inflate(R.layout.alertdialogseek, null);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getString(R.string.mic_gain));
                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new MicGainCancelListener());
                alertDialogBuilder.setPositiveButton(getString(R.string.accept), new MicGainAcceptListener(dialogView));
                // This uses the same 0..200 mapping as track gain: -2.5 dB gives Math.round(7.5 *
                // 10) = 75.
                float floatmicGain = settingsStore.getMicGain();

                SeekBar seekBar = dialogView.findViewById(R.id.dbSeekBar);
                seekBar.setMax(200);
                seekBar.setProgress(Math.round((floatmicGain +10)*10));
                TextView dbTextView = dialogView.findViewById(R.id.dbTextView);
                // As with track gain, the label is filled by hand because the listener is attached
                // after setProgress.
                dbTextView.setText(Float.toString(floatmicGain)+" dB");

                seekBar.setOnSeekBarChangeListener(new MicGainSeekListener(dbTextView));

                // Show the alert
                alertDialogBuilder.show();
            }
        });

        directoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogProperties config = new DialogProperties();
                // Both folders and files can be picked; DirectoryCallback reduces a picked .mp3
                // file to its folder.
                config.selection_type = DialogConfigs.FILE_AND_DIR_SELECT;

                // The primary external storage path is where the picker starts unless an SD volume
                // is found below.
                String path = Environment.getExternalStorageDirectory().getPath();

                // With "SD" on, the first removable volume wins. The package suffix is cut from
                // its app files path to reach the volume root, so
                // "/storage/<volume>/Android/data/<package>/files" becomes "/storage/<volume>". If
                // no volume is removable, the primary path stays. A volume that is not mounted
                // has a null entry.
                if (Prefs.prefs.getBoolean("SD", true)) {
                    File[] externalCacheDirs = ContextCompat.getExternalFilesDirs(getActivity(), null);

                    for (File file : externalCacheDirs) {
                        if (file != null && Environment.isExternalStorageRemovable(file)) {
                            path = file.getAbsolutePath().replace("/Android/data/" + getActivity().getPackageName() + "/files",
                                    "");
                            break;
                        }
                    }

                }

                config.offset = new File(path);
                config.root = new File("/mnt");
                config.error_dir = new File("/mnt");
                // Only files ending in mp3 are offered next to folders, which fits
                // DirectoryCallback's ".mp3" check.
                config.extensions = new String[]{"mp3"};

                FilePickerDialog fileDialog = new FilePickerDialog(getActivity(), config);
                fileDialog.setTitle(getString(R.string.directory));
                // The picker's selection goes to DirectoryCallback, which writes "TracksFolder"
                // and updates directoryView.
                fileDialog.setDialogSelectionListener(new DirectoryCallback());
                fileDialog.show();
            }


        });

        // Each check box listener gets its own box so it can read the box's state after the click.
        reduceButton.setOnClickListener(new ReduceAudioClickListener(reduceButton));

        supportButton.setOnClickListener(new OnlySupportClickListener(supportButton));

        sdButton.setOnClickListener(new SdClickListener(sdButton));

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LayoutInflater inflater = getActivity().getLayoutInflater();

                final View dialogView = inflater.inflate(R.layout.alertdialogseek, null);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setTitle(getString(R.string.changevoice));
                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new AudioModCancelListener() );
                alertDialogBuilder.setPositiveButton(getString(R.string.accept), new AudioModAcceptListener(dialogView));
                // The mode is stored as an integer from -10 to 10. The bar runs from 0 to 20 with
                // a +10 offset, so a stored 3 puts the bar at 13.
                int audioMode = Prefs.prefs.getInt("AudioMod", 0);

                SeekBar seekBar = dialogView.findViewById(R.id.dbSeekBar);
                seekBar.setMax(20);
                seekBar.setProgress(audioMode + 10);
                TextView dbTextView = dialogView.findViewById(R.id.dbTextView);
                // The label shows the bare integer, with no unit, set by hand for the same reason
                // as in the gain dialogs.
                dbTextView.setText(new StringBuilder().append(audioMode));

                seekBar.setOnSeekBarChangeListener(new AudioModSeekListener(dbTextView));

                alertDialogBuilder.show();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.alertdialogspinner, null);

                final Spinner spinner = dialogView.findViewById(R.id.bitrateSpinner);
                // The spinner lists SAMPLE_RATE_LABELS in array order, so a spinner position is
                // also an index into that array.
                ArrayAdapter<String> sampleArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, SettingsOptions.SAMPLE_RATE_LABELS);

                spinner.setAdapter(sampleArrayAdapter);

                // Grab which sampling rate are we currently using
                String selectedSampleRateTxt = SettingsOptions.sampleRateLabel(Prefs.prefs.getInt("Samplerate", 44100));
                // The current rate's position is found by walking SAMPLE_RATE_MAP's entries and
                // counting until a key equals the label. This matches the spinner only if the map
                // iterates in the same order as SAMPLE_RATE_LABELS. If the first key matches, i
                // stays 0; if no key matches, i ends at the number of entries.
                Iterator it = SettingsOptions.SAMPLE_RATE_MAP.entrySet().iterator();
                int i = 0;

                while (it.hasNext() && selectedSampleRateTxt.compareTo(((Map.Entry<String, String>) it.next()).getKey()) != 0) {
                    i++;
                }

                spinner.setSelection(i);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.bitrate));
                builder.setView(dialogView);

                builder.setNegativeButton(getString(R.string.cancel), new BitrateCancelListener());
               builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(final DialogInterface dialog, final int which) {
                        // The position picks a label, the map turns that label into a string, and
                        // that string is parsed as the rate; parseInt throws if the string isn't a
                        // number.
                        int posicion = spinner.getSelectedItemPosition();
                        final int sampleRate = Integer.parseInt((String) SettingsOptions.SAMPLE_RATE_MAP.get(SettingsOptions.SAMPLE_RATE_LABELS[posicion]));
                        final String sampleRateStr = SettingsOptions.sampleRateLabel(sampleRate);
                        // The label gets the formatted text, while the preference gets the number.
                        ratesView.setText(sampleRateStr);
                        Prefs.prefs.edit().putInt("Samplerate", sampleRate).commit();
                        // The recreate flag is set, as it is for encoder and server changes.
                        settingsStore.setRecreate(true);
                    }

                });
                builder.show();

            }
        });

        return rootView;
    }

}
