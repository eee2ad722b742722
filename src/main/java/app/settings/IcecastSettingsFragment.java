/*
 * Builds the Icecast settings page: onCreateView inflates the layout, fills each row from the
 * stored preferences, and gives each row button an editor that changes one value. An accepted edit
 * updates the row's text, writes the value under a preference key and calls setRecreate(true); the
 * text and spinner dialogs' cancel buttons use separate no-op listener classes. The Prefs instance
 * lives in a static field so the two checkbox listener classes can reach it, and each onCreateView
 * replaces it. The bitrate editor switches between an integer list and a VBR float list depending
 * on whether the encoding format is OGG.
 */
package app.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dd.CircularProgressButton;

import java.io.File;

import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import app.settings2.Prefs;
import app.settings2.SettingsOptions;
import es.zalmedex.MediaCast.R;

public class IcecastSettingsFragment extends Fragment {

    /**
     * Read by AutoReconCheckListener and RecordCheckListener when their box is clicked; it stays
     * null until the first onCreateView, and each later call swaps in a new Prefs.
     */
    public static Prefs settings;
    /**
     * Kept as a field and returned at the end; every row view below is looked up inside it, so the
     * layout must define all these ids.
     */
    public View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_settings_icecast, container, false);
        // Must be assigned before the checkbox listeners can fire, since they reach settings
        // through the static field rather than holding their own reference.
        settings = new Prefs(getActivity());

        TextView serverText = rootView.findViewById(R.id.serverip);
        TextView portText = rootView.findViewById(R.id.port);
        TextView montajeText = rootView.findViewById(R.id.montaje);
        TextView passText = rootView.findViewById(R.id.pass);
        TextView metadataText = rootView.findViewById(R.id.metadata);
        TextView kbpsText = rootView.findViewById(R.id.bitrate);
        TextView bufferText = rootView.findViewById(R.id.buffer);
        TextView grabacionText = rootView.findViewById(R.id.dirgrabacion);
        CircularProgressButton serverBtn = rootView.findViewById(R.id.serverbtn);
        CircularProgressButton portBtn = rootView.findViewById(R.id.btnpuerto);
        CircularProgressButton montajeBtn = rootView.findViewById(R.id.montajebtn);
        CircularProgressButton passBtn = rootView.findViewById(R.id.passbtn);
        CircularProgressButton metadataBtn = rootView.findViewById(R.id.metadatabtn);
        CircularProgressButton kbpsBtn = rootView.findViewById(R.id.kbpsbtn);
        CircularProgressButton bufferBtn = rootView.findViewById(R.id.bufferbtn);
        CircularProgressButton grabacionBtn = rootView.findViewById(R.id.grabacionbtn);
        CheckBox autoreconectar = rootView.findViewById(R.id.autoreconexion);
        CheckBox guardar = rootView.findViewById(R.id.guardar);

        // Rows are filled before any listener is attached, each from the same getter, or the same
        // key and default, that its editor later reads and writes.
        serverText.setText(settings.getServerHost());
        portText.setText(String.valueOf(settings.getServerPort()));
        // The mount point is read straight from the ServerPath key with a "/stream" default,
        // matching the mount dialog; change both places together.
        montajeText.setText(settings.prefs.getString("ServerPath", "/stream"));
        passText.setText(settings.getServerPassword());
        metadataText.setText(settings.getMetadataFormat());
        // With format OGG the row shows vbrLabel of the float under LameBitratefloat, 0.0 when
        // unset; any other format shows bitrateLabel of getLameBitrate().
        String bitrateLabel = Prefs.getEncodingFormat().equals("OGG") ? SettingsOptions.vbrLabel(settings.prefs.getFloat("LameBitratefloat", 0.0F)) : SettingsOptions.bitrateLabel(settings.getLameBitrate());
        kbpsText.setText(bitrateLabel);
        // BufferFactor defaults to 4 here and in the buffer dialog, so a fresh install shows the
        // same choice in both.
        bufferText.setText(SettingsOptions.bufferLabel(settings.prefs.getInt("BufferFactor", 4)));
        grabacionText.setText(settings.getLiveRecordFolder());
        // Only true flags are applied, so a false flag leaves each box in whatever state the
        // layout gives it.
        if (settings.prefs.getBoolean("AutoRecon", false)) autoreconectar.setChecked(true);
        if (settings.prefs.getBoolean("LiveRecord", false)) guardar.setChecked(true);

        //Servidor
        serverBtn.setOnClickListener(v -> {
            // A fresh text layout is inflated on every click, so text from an earlier cancelled
            // dialog never carries over; the box starts from the stored host.
            final View subView = getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
            final EditText subEditText = subView.findViewById(R.id.editText);
            subEditText.setText(settings.getServerHost());
            new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.server)).setView(subView).setNegativeButton(getString(R.string.cancel), new CancelServerListener()).setPositiveButton(getString(R.string.accept), (dialog, whichButton) -> {
                serverText.setText(subEditText.getText().toString()); // Sets the server text.
                // Saved with no trimming or check, so an empty entry is stored as empty.
                settings.prefs.edit().putString("ServerHostname", subEditText.getText().toString()).commit(); // Saves the server.
                // The recreate flag is raised on each accept, even when the text was not changed;
                // Cancel never raises it.
                settings.setRecreate(true);
            }).show(); // Shows the dialog.
        });

        //Puerto
        portBtn.setOnClickListener(v -> {
            final View subView = getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
            final EditText subEditText = subView.findViewById(R.id.editText);
            // Brings up a phone-style keypad, which still lets non-digit characters through, hence
            // the parse guard below.
            subEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
            subEditText.setText(String.valueOf(settings.getServerPort()));
            new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.port)).setView(subView).setNegativeButton(getString(R.string.cancel), new CancelPortListener()).setPositiveButton(getString(R.string.accept), (dialog, whichButton) -> {
                // Stored as an int, while the row shows the text exactly as typed. Text that is not
                // a number changes neither.
                try {
                    // Parsing happens inside putInt before setText runs, so a
                    // NumberFormatException leaves both the stored port and the row untouched.
                    settings.prefs.edit().putInt("ServerPort", Integer.parseInt(subEditText.getText().toString())).commit(); //Guarda el puerto.
                    portText.setText(subEditText.getText().toString()); // Sets the port text.
                    settings.setRecreate(true);
                } catch (NumberFormatException e) {
                }
            }).show(); // Shows the dialog.
        });

        //Montaje
        montajeBtn.setOnClickListener(v -> {
            final View subView = getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
            final EditText subEditText = subView.findViewById(R.id.editText);
            // Opens on the ServerPath value with the same "/stream" default used for the row.
            subEditText.setText(settings.prefs.getString("ServerPath", "/stream"));
            new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.mount_point)).setView(subView).setNegativeButton(getString(R.string.cancel), new CancelMountListener()).setPositiveButton(getString(R.string.accept), (dialog, whichButton) -> {
                montajeText.setText(subEditText.getText().toString()); // Sets the mount point text.
                settings.prefs.edit().putString("ServerPath", subEditText.getText().toString()).commit(); // Saves the string.
                settings.setRecreate(true);
            }).show(); // Shows the dialog.
        });

        //Password
        passBtn.setOnClickListener(v -> {
            final View subView = getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
            final EditText subEditText = subView.findViewById(R.id.editText);
            subEditText.setText(settings.getServerPassword());
            new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.pass)).setView(subView).setNegativeButton(getString(R.string.cancel), new CancelPassListener()).setPositiveButton(getString(R.string.accept), (dialog, whichButton) -> {
                passText.setText(subEditText.getText().toString()); // Sets the password text.
                // Stored under ServerPassword, while the row and the box are filled through
                // getServerPassword().
                settings.prefs.edit().putString("ServerPassword", subEditText.getText().toString()).commit(); // Saves the string.
                settings.setRecreate(true);
            }).show(); // Shows the dialog.
        });

        //Metadata
        metadataBtn.setOnClickListener(v -> {
            final View subView = getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
            final EditText subEditText = subView.findViewById(R.id.editText);
            subEditText.setText(settings.getMetadataFormat());
            new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.metadata)).setView(subView).setNegativeButton(getString(R.string.cancel), new CancelMetadataListener()).setPositiveButton(getString(R.string.accept), (dialog, whichButton) -> {
                metadataText.setText(subEditText.getText().toString()); // Sets the metadata text.
                // Stored under the Metadata key, while the row and the box are filled through
                // getMetadataFormat().
                settings.prefs.edit().putString("Metadata", subEditText.getText().toString()).commit(); // Saves the string.
                settings.setRecreate(true);
            }).show(); // Shows the dialog.
        });

        //Bitrate
        kbpsBtn.setOnClickListener(v -> {
            // Assigned in both branches and shown once at the end, so each branch only has to
            // build its dialog.
            AlertDialog.Builder builder;
            // The format is read again on each click, so the list offered follows the current
            // encoding format, not the one at page creation.
            if (!Prefs.getEncodingFormat().equals("OGG")) {
                View subView = this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogspinner, null);
                Spinner spinner = subView.findViewById(R.id.bitrateSpinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_1, SettingsOptions.BITRATE_LABELS);
                spinner.setAdapter(adapter);
                // Converts the stored int to its label and then to a list position, so the spinner
                // opens on the current bitrate.
                spinner.setSelection(SettingsOptions.bitrateIndex(SettingsOptions.bitrateLabel(settings.getLameBitrate())));

                builder = new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.bitrate)).setView(subView).setNegativeButton(getString(R.string.cancel), new CancelBitrateListener()).setPositiveButton(getString(R.string.accept), (dialog, whichButton) -> {
                    // The chosen position indexes BITRATE_LABELS, that label keys BITRATE_MAP, and
                    // the String value found there is parsed as the int to save; the row text is
                    // then rebuilt from that int rather than copied from the spinner.
                    int selectedBitrate = Integer.parseInt((String) SettingsOptions.BITRATE_MAP.get(SettingsOptions.BITRATE_LABELS[spinner.getSelectedItemPosition()]));
                    String bitrateText = SettingsOptions.bitrateLabel(selectedBitrate);
                    kbpsText.setText(bitrateText); // Sets the bitrate text.
                    settings.prefs.edit().putInt("LameBitrate", selectedBitrate).commit(); // Saves the bitrate.
                    settings.setRecreate(true);
                });
            } else {
                // OGG uses the same spinner layout but fills it with VBR labels and saves a float
                // under its own key.
                View subView = this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogspinner, null);
                Spinner spinner = subView.findViewById(R.id.bitrateSpinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_1, SettingsOptions.VBR_LABELS);
                spinner.setAdapter(adapter);
                // Same label-then-position lookup as the integer branch, starting from the stored
                // float with 0.0 when unset.
                spinner.setSelection(SettingsOptions.vbrIndex(SettingsOptions.vbrLabel(settings.prefs.getFloat("LameBitratefloat", 0.0F))));
                builder = new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.bitrate)).setView(subView).setNegativeButton(getString(R.string.cancel), new CancelBitrateFloatListener()).setPositiveButton(getString(R.string.accept), (dialog, whichButton) -> {
                    // Position indexes VBR_LABELS, the label keys VBR_MAP, and its String value is
                    // parsed as the float saved under LameBitratefloat.
                    float selectedVbr = Float.parseFloat((String) SettingsOptions.VBR_MAP.get(SettingsOptions.VBR_LABELS[spinner.getSelectedItemPosition()]));
                    String vbrText = SettingsOptions.vbrLabel(selectedVbr);
                    kbpsText.setText(vbrText); // Sets the bitrate text.
                    settings.prefs.edit().putFloat("LameBitratefloat", selectedVbr).commit(); // Saves the bitrate.
                    settings.setRecreate(true);
                });
            }
            builder.show();
        });

        //Buffer
        bufferBtn.setOnClickListener(v -> {
            // Reuses the bitrate spinner layout and its bitrateSpinner id for the buffer choice.
            View subView = this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogspinner, null);
            Spinner spinner = subView.findViewById(R.id.bitrateSpinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_1, SettingsOptions.BUFFER_LABELS);
            spinner.setAdapter(adapter);
            // Opens on the stored factor, with the same default of 4 as the row.
            spinner.setSelection(SettingsOptions.bufferIndex(SettingsOptions.bufferLabel(settings.prefs.getInt("BufferFactor", 4))));
            new AlertDialog.Builder(this.getActivity()).setTitle(getString(R.string.buffer)).setView(subView).setNegativeButton(getString(R.string.cancel), new CancelBufferListener()).setPositiveButton(getString(R.string.accept), (dialog, whichButton) -> {
                // Same position-to-label-to-map lookup as the bitrate dialog, parsed as the int
                // saved under BufferFactor.
                int selectedBuffer = Integer.parseInt((String) SettingsOptions.BUFFER_MAP.get(SettingsOptions.BUFFER_LABELS[spinner.getSelectedItemPosition()]));
                String bufferLabel = SettingsOptions.bufferLabel(selectedBuffer);
                bufferText.setText(bufferLabel); // Sets the buffer text.
                settings.prefs.edit().putInt("BufferFactor", selectedBuffer).commit(); // Saves the buffer factor.
                settings.setRecreate(true);
            }).show(); // Shows the dialog.
        });

        //Directorio Grabacion
        grabacionBtn.setOnClickListener(v -> {
            DialogProperties properties = new DialogProperties();
            // Both files and folders can be picked, and only mp3 files are listed among the files.
            properties.selection_type = DialogConfigs.FILE_AND_DIR_SELECT;
            // Browsing starts at /mnt, and the same folder is used as the fallback and the
            // starting offset.
            properties.root = new File("/mnt");
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");
            properties.extensions = new String[]{"mp3"};
            FilePickerDialog dialog = new FilePickerDialog(this.getContext(), properties);
            // Stores and shows the picked folder as the Shoutcast page does; a picked mp3 file
            // stands for its parent folder.
            dialog.setDialogSelectionListener(files -> {
                // An empty selection array leaves the stored folder and the row unchanged.
                if (files.length >= 1) {
                    // Example: picking "/mnt/sdcard/rec/a.mp3" cuts at the last slash and stores
                    // "/mnt/sdcard/rec"; a picked folder is stored as its own path.
                    String recdir = files[0].endsWith(".mp3") ? files[0].substring(0, files[0].lastIndexOf("/")) : files[0];
                    grabacionText.setText(recdir);
                    settings.prefs.edit().putString("LiveRecordFolder", recdir).commit();
                    settings.setRecreate(true);
                }
            });
            dialog.show();
        });

        //Auto Reconexión
        autoreconectar.setOnClickListener(new AutoReconCheckListener(autoreconectar));

        //Grabar
        guardar.setOnClickListener(new RecordCheckListener(guardar));

        // Listeners capture the row views above, so they update this view tree and no other.
        return rootView;
    }
}
