/*
 * Builds a settings screen for a streaming server connection. It inflates the layout, fills each
 * label from stored preferences, and wires one button per setting to a dialog that edits that
 * setting. Each dialog is built again on every click and pre-filled from the stored value. Its
 * accept handler updates the label, commits the new value under a fixed preference key and then
 * calls Prefs.setRecreate(true). The static settings field is replaced on every onCreateView, and
 * the two checkbox listeners read it when they are clicked. Cancel buttons use listeners that do
 * nothing.
 */
package app.settings;

import android.content.DialogInterface;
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

import app.settings2.Prefs;
import app.settings2.SettingsOptions;
import es.zalmedex.MediaCast.R;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

public class ShoucastSettingsFragment extends Fragment {

    public View rootView;
    /**
     * Shared with AutoReconListener and LiveRecordListener. It is null until onCreateView first
     * runs and is replaced with a new Prefs on each call, so those listeners write through the
     * most recent one.
     */
    public static Prefs settings;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings_shoucast, container, false);

        // Created before the labels are filled, because the bitrate, buffer and checkbox values
        // below are read through settings.prefs, while the other values come from static getters
        // on Prefs.
        settings = new Prefs(getActivity());

        // These labels are effectively final locals, so the anonymous accept handlers below can
        // capture and update them.
        TextView serverText = rootView.findViewById(R.id.serverip);
        TextView portText = rootView.findViewById(R.id.port);
        TextView passText = rootView.findViewById(R.id.pass);
        TextView metadataText = rootView.findViewById(R.id.metadata);
        TextView bitrateText = rootView.findViewById(R.id.bitrate);
        TextView bufferText = rootView.findViewById(R.id.buffer);
        TextView direcoryText = rootView.findViewById(R.id.dirgrabacion);

        final CircularProgressButton serverbtn = rootView.findViewById(R.id.serverbtn);
        final CircularProgressButton btnpuerto = rootView.findViewById(R.id.btnpuerto);
        final CircularProgressButton passbtn = rootView.findViewById(R.id.passbtn);
        final CircularProgressButton metadatabtn = rootView.findViewById(R.id.metadatabtn);
        final CircularProgressButton kbpsbtn = rootView.findViewById(R.id.kbpsbtn);
        final CircularProgressButton bufferbtn = rootView.findViewById(R.id.bufferbtn);
        final CircularProgressButton grabacionbtn = rootView.findViewById(R.id.grabacionbtn);

        CheckBox autorecon = rootView.findViewById(R.id.autoreconexion);
        CheckBox guardarGrabacion = rootView.findViewById(R.id.guardar);

        // Labels are filled only once here; after this, only the accept handlers change them.
        serverText.setText(Prefs.getServerHost());
        portText.setText(String.valueOf(Prefs.getServerPort()));
        passText.setText(Prefs.getServerPassword());
        metadataText.setText(Prefs.getMetadataFormat());
        // OGG keeps a float quality, as the bitrate dialog below edits it.
        bitrateText.setText(Prefs.getEncodingFormat().equals("OGG") ? SettingsOptions.vbrLabel(settings.prefs.getFloat("LameBitratefloat", 0.0F)) : SettingsOptions.bitrateLabel(Prefs.getLameBitrate()));
        // BufferFactor defaults to 4 when unset, and the buffer dialog uses the same default, so
        // the label and the spinner selection agree.
        bufferText.setText(SettingsOptions.bufferLabel(settings.prefs.getInt("BufferFactor", 4)));
        direcoryText.setText(Prefs.getLiveRecordFolder());

        // The boxes are only ever checked here, never unchecked, so a false or missing value
        // leaves each box in its layout state; both keys default to false.
        if (settings.prefs.getBoolean("AutoRecon", false))
            autorecon.setChecked(true);

        if (settings.prefs.getBoolean("LiveRecord", false))
            guardarGrabacion.setChecked(true);

        // Every click inflates a new dialog view with a text field pre-filled with the stored
        // host, so text left in a cancelled dialog is not carried into the next one.
        serverbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    View customView = ShoucastSettingsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
                    final EditText input = customView.findViewById(R.id.editText);
                    input.setText(Prefs.getServerHost());
                    AlertDialog.Builder boton = new AlertDialog.Builder(
                            ShoucastSettingsFragment.this.getActivity()
                    );
                    boton.setTitle(ShoucastSettingsFragment.this.getString(R.string.server));
                    boton.setView(customView);
                    // The cancel listener does nothing; the dialog dismisses itself when any of
                    // its buttons is pressed.
                    boton.setNegativeButton(ShoucastSettingsFragment.this.getString(R.string.cancel), new ServerCancelListener());
                    boton.setPositiveButton(ShoucastSettingsFragment.this.getString(R.string.accept), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    serverText.setText(input.getText().toString());
                                    // The text is stored exactly as typed, including an empty
                                    // string, under ServerHostname. The commit comes before
                                    // Prefs.setRecreate, so the new value is written by the time
                                    // the flag is set.
                                    settings.prefs.edit().putString("ServerHostname", input.getText().toString()).commit();
                                    Prefs.setRecreate(true);

                                }

                            });

                    // show() returns at once, and the value is saved later only if the accept
                    // button is pressed.
                    boton.show();

                }
            }
        );

        btnpuerto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View customView = ShoucastSettingsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
                final EditText input = customView.findViewById(R.id.editText);
                // Asks for a phone-style keypad but does not filter what can be entered, which is
                // why the accept handler guards the parse.
                input.setRawInputType(InputType.TYPE_CLASS_PHONE);
                input.setText(String.valueOf(Prefs.getServerPort()));
                AlertDialog.Builder boton = new AlertDialog.Builder(
                        ShoucastSettingsFragment.this.getActivity()
                );
                boton.setTitle(ShoucastSettingsFragment.this.getString(R.string.port));
                boton.setView(customView);
                boton.setNegativeButton(ShoucastSettingsFragment.this.getString(R.string.cancel), new PortCancelListener());
                boton.setPositiveButton(ShoucastSettingsFragment.this.getString(R.string.accept), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The port is stored as an int under ServerPort, while host,
                                // password and metadata are stored as strings. Text that is not a
                                // number is neither stored nor shown.
                                try {
                                    // Parsing happens inside the put, before the label or the flag
                                    // changes. For "80a", parseInt throws first, so
                                    // Prefs.setRecreate is not called either. "8000" is stored as
                                    // the int 8000, and any text parseInt accepts, such as "-1",
                                    // is stored as given.
                                    settings.prefs.edit().putInt("ServerPort", Integer.parseInt(input.getText().toString())).commit();
                                    portText.setText(input.getText().toString());
                                    Prefs.setRecreate(true);
                                } catch (NumberFormatException e) {
                                }

                            }

                        });

                boton.show();

            }

        });

        passbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View customView = ShoucastSettingsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
                final EditText input = customView.findViewById(R.id.editText);
                input.setText(Prefs.getServerPassword());
                AlertDialog.Builder boton = new AlertDialog.Builder(
                        ShoucastSettingsFragment.this.getActivity()
                );
                boton.setTitle(ShoucastSettingsFragment.this.getString(R.string.pass));
                boton.setView(customView);
                boton.setNegativeButton(ShoucastSettingsFragment.this.getString(R.string.cancel), new PassCancelListener());
                boton.setPositiveButton(ShoucastSettingsFragment.this.getString(R.string.accept), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                passText.setText(input.getText().toString());
                                // Stored exactly as typed under ServerPassword, following the same
                                // order as the host dialog: label first, then commit, then the
                                // flag.
                                settings.prefs.edit().putString("ServerPassword", input.getText().toString()).commit();
                                Prefs.setRecreate(true);

                            }

                        });

                boton.show();

            }

        });

        metadatabtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View customView = ShoucastSettingsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
                final EditText input = customView.findViewById(R.id.editText);
                input.setText(Prefs.getMetadataFormat());
                AlertDialog.Builder boton = new AlertDialog.Builder(
                        ShoucastSettingsFragment.this.getActivity()
                );
                boton.setTitle(ShoucastSettingsFragment.this.getString(R.string.metadata));
                boton.setView(customView);
                boton.setNegativeButton(ShoucastSettingsFragment.this.getString(R.string.cancel), new MetadataCancelListener());
                boton.setPositiveButton(ShoucastSettingsFragment.this.getString(R.string.accept), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                metadataText.setText(input.getText().toString());
                                // Stored exactly as typed under Metadata, with no check on its
                                // format.
                                settings.prefs.edit().putString("Metadata", input.getText().toString()).commit();
                                Prefs.setRecreate(true);

                            }

                        });

                boton.show();

            }

        });

        // The encoding format is checked on each click, so the dialog offered follows the current
        // format: integer bitrates for anything other than OGG, and float quality steps for OGG.
        kbpsbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder boton;

                    // The comparison is exact and case-sensitive, so any other format string,
                    // including a lower-case "ogg", gets the integer list.
                    if (!Prefs.getEncodingFormat().equals("OGG")) {

                        View customView = ShoucastSettingsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogspinner, null);
                        final Spinner spinner = customView.findViewById(R.id.bitrateSpinner);
                        // The spinner lists BITRATE_LABELS, so the selected position indexes that
                        // same array in the accept handler.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ShoucastSettingsFragment.this.getActivity(), android.R.layout.simple_list_item_1, SettingsOptions.BITRATE_LABELS);
                        spinner.setAdapter(adapter);
                        // The stored value is turned into its label and the label into a position;
                        // this round trip selects the row that matches the stored bitrate.
                        spinner.setSelection(SettingsOptions.bitrateIndex(SettingsOptions.bitrateLabel(Prefs.getLameBitrate())));

                        boton = new AlertDialog.Builder(
                                ShoucastSettingsFragment.this.getActivity()
                        );
                        boton.setTitle(ShoucastSettingsFragment.this.getString(R.string.bitrate));
                        boton.setView(customView);
                        boton.setNegativeButton(ShoucastSettingsFragment.this.getString(R.string.cancel), new BitrateCancelListener());
                        boton.setPositiveButton(ShoucastSettingsFragment.this.getString(R.string.accept), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The position maps back to a label, the label to a string
                                        // in BITRATE_MAP, and that string to an int. For example,
                                        // a label whose map entry is "128" stores 128 under
                                        // LameBitrate, and the label text is rebuilt from that int
                                        // rather than copied from the spinner.
                                        int index = spinner.getSelectedItemPosition();
                                        int bitrate = Integer.parseInt((String) SettingsOptions.BITRATE_MAP.get(SettingsOptions.BITRATE_LABELS[index]));
                                        bitrateText.setText(SettingsOptions.bitrateLabel(bitrate));
                                        // Only LameBitrate is written here; LameBitratefloat keeps
                                        // whatever value it already held.
                                        settings.prefs.edit().putInt("LameBitrate", bitrate).commit();
                                        Prefs.setRecreate(true);

                                    }

                                });

                    } else {

                        View customView = ShoucastSettingsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogspinner, null);
                        final Spinner spinner = customView.findViewById(R.id.bitrateSpinner);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ShoucastSettingsFragment.this.getActivity(), android.R.layout.simple_list_item_1, SettingsOptions.VBR_LABELS);
                        spinner.setAdapter(adapter);
                        // LameBitratefloat defaults to 0.0 both here and where the label is first
                        // filled, so an unset value is shown and selected the same way in both
                        // places.
                        spinner.setSelection(SettingsOptions.vbrIndex(SettingsOptions.vbrLabel(settings.prefs.getFloat("LameBitratefloat", 0.0f))));

                        boton = new AlertDialog.Builder(
                                ShoucastSettingsFragment.this.getActivity()
                        );
                        boton.setTitle(ShoucastSettingsFragment.this.getString(R.string.bitrate));
                        boton.setView(customView);
                        boton.setNegativeButton(ShoucastSettingsFragment.this.getString(R.string.cancel), new BitrateFloatCancelListener());
                        boton.setPositiveButton(ShoucastSettingsFragment.this.getString(R.string.accept), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        int index = spinner.getSelectedItemPosition();
                                        // Same round trip as the integer branch, but the value is
                                        // parsed with Float.parseFloat and written with putFloat;
                                        // LameBitrate is left untouched.
                                        float bitrate = Float.parseFloat((String) SettingsOptions.VBR_MAP.get(SettingsOptions.VBR_LABELS[index]));
                                        bitrateText.setText(SettingsOptions.vbrLabel(bitrate));
                                        settings.prefs.edit().putFloat("LameBitratefloat", bitrate).commit();
                                        Prefs.setRecreate(true);

                                    }

                                });

                    }

                    // Both branches assign boton before this point, so a single show() call serves
                    // either dialog.
                    boton.show();

                }

        });

        // Follows the bitrate pattern, reusing the spinner layout and its bitrateSpinner id, here
        // filled with BUFFER_LABELS.
        bufferbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View customView = ShoucastSettingsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.alertdialogspinner, null);
                final Spinner spinner = customView.findViewById(R.id.bitrateSpinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ShoucastSettingsFragment.this.getActivity(), android.R.layout.simple_list_item_1, SettingsOptions.BUFFER_LABELS);
                spinner.setAdapter(adapter);
                // The default of 4 matches the one used for the label, so an unset BufferFactor
                // selects the same option the label shows.
                spinner.setSelection(SettingsOptions.bufferIndex(SettingsOptions.bufferLabel(settings.prefs.getInt("BufferFactor", 4))));

                AlertDialog.Builder boton = new AlertDialog.Builder(
                        ShoucastSettingsFragment.this.getActivity()
                );
                boton.setTitle(ShoucastSettingsFragment.this.getString(R.string.buffer));
                boton.setView(customView);
                boton.setNegativeButton(ShoucastSettingsFragment.this.getString(R.string.cancel), new BufferCancelListener());
                boton.setPositiveButton(ShoucastSettingsFragment.this.getString(R.string.accept), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                int index = spinner.getSelectedItemPosition();
                                // For example, a label mapped to "8" stores the int 8 under
                                // BufferFactor, and the label is rebuilt with bufferLabel from
                                // that int.
                                int buffer = Integer.parseInt((String) SettingsOptions.BUFFER_MAP.get(SettingsOptions.BUFFER_LABELS[index]));
                                bufferText.setText(SettingsOptions.bufferLabel(buffer));
                                settings.prefs.edit().putInt("BufferFactor", buffer).commit();
                                Prefs.setRecreate(true);

                            }

                        });

                boton.show();
            }

        });

        // Opens a file picker rooted at /mnt in which both folders and mp3 files can be picked;
        // the chosen path becomes the live recording folder.
        grabacionbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogProperties dirConfig = new DialogProperties();
                dirConfig.selection_type = DialogConfigs.FILE_AND_DIR_SELECT;
                dirConfig.root = new File("/mnt");
                dirConfig.error_dir = new File("/mnt");
                dirConfig.offset = new File("/mnt");
                dirConfig.extensions = new String[] {"mp3"};
                FilePickerDialog dirDialog = new FilePickerDialog(ShoucastSettingsFragment.this.getActivity(), dirConfig);
                dirDialog.setTitle(ShoucastSettingsFragment.this.getString(R.string.directory));
                dirDialog.setDialogSelectionListener(new DialogSelectionListener() {

                    @Override
                    public void onSelectedFilePaths(String[] files) {

                        // With no selection nothing changes; with several, only the first path is
                        // used.
                        if (files.length >= 1) {

                            // Takes the last four characters. For example, "/mnt/a/song.mp3" gives
                            // ".mp3" and becomes "/mnt/a", while a folder such as "/mnt/music"
                            // gives "usic" and is kept whole. The check is case-sensitive, so a
                            // name ending in ".MP3" is stored as the file path itself.
                            String extension = files[0].substring(files[0].length() - 4);
                            String recdir = files[0];

                            // A picked mp3 file stands for its parent folder
                            if (extension.equals(".mp3"))
                                recdir = files[0].substring(0, files[0].lastIndexOf("/"));

                            direcoryText.setText(recdir);
                            // Stored under LiveRecordFolder, in the same label, commit, flag order
                            // as the other settings.
                            settings.prefs.edit().putString("LiveRecordFolder", recdir).commit();
                            Prefs.setRecreate(true);

                        }

                    }

                });

                dirDialog.show();

            }

        });

        // Each checkbox listener keeps its own box and writes through the static settings field,
        // so a toggle is saved right away with no dialog.
        autorecon.setOnClickListener(new AutoReconListener(autorecon));

        guardarGrabacion.setOnClickListener(new LiveRecordListener(guardarGrabacion));

        // The returned view carries all the listeners set above; the dialogs they open are created
        // on each click and are not kept.
        return rootView;

    }

}
