/*
 * Runs the sound effects screen. It publishes its list view as FragmentRadio.effectsList and shows
 * an ad banner unless MediaCast.codec equals a fixed value. It also wires refresh, delete, volume
 * and add-effect controls. Adding an effect goes through EffectsCategoryClickListener, whose
 * helpers show the static progressDialog and start a load; showEffectList then closes that dialog
 * and lists the results in a download dialog backed by EffectsAdapter. The static activity and
 * progressDialog are shared with those listeners, so onCreateView must run before any of them is
 * used. Refresh and delete both reload the list from MediaCast/Effects on external storage.
 */
package app.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sdsmdg.harjot.crollerTest.Croller;

import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;
import es.zalmedex.MediaCastPro.MediaCast;

import app.playback.EffectsAdapter;
import app.playback.TrackAdapter;
import app.audio.EffectItem;
import app.audio.ListItem;
import app.util.MessageUtils;

import java.io.File;
import java.util.ArrayList;

public class EffectsFragment extends Fragment {


    public SwipeRefreshLayout swipeRefresh;
    /**
     * Each search or category listener replaces this with a new dialog before it starts a load,
     * and showEffectList dismisses it.
     */
    public static ProgressDialog progressDialog;

    public Button addEffectButton;
    /**
     * Adapter of the latest download dialog; the cancel handler reaches its preview player through
     * this field.
     */
    public EffectsAdapter adapter;
    public View rootView;
    /**
     * Set in onCreateView. showEffectList and the category dialog build their inflaters and
     * dialogs from it.
     */
    public static FragmentActivity activity;

    /**
     * Construimos la ventana flotante con una lista de los efectos encontrados en la red.
     */

    public void showEffectList(String[] song, String[] name, String[] download) {

        // The loading dialog closes whether or not anything was found.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        // The three arrays are read in parallel by index, so download and name must be at least as
        // long as song. A null or empty song array shows the no-effect toast instead of a dialog.
        if (song != null && song.length >= 1) {
            ArrayList<ListItem> Listtracks;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final View v = inflater.inflate(es.zalmedex.MediaCast.R.layout.listview, null);

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(
                            activity);
            builder.setTitle("Download");
            builder.setView(v);
            final DialogInterface.OnClickListener cancel =
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            // Cancel releases any preview player the adapter started. It stops
                            // only while playing, then resets and releases, and the reference is
                            // cleared so it is not reused. A preview still preparing starts nothing.
                            if (EffectsFragment.this.adapter.mediaPlayer != null) {
                                if (EffectsFragment.this.adapter.mediaPlayer.isPlaying()) {
                                    EffectsFragment.this.adapter.mediaPlayer.stop();
                                }
                                EffectsFragment.this.adapter.mediaPlayer.reset();
                                EffectsFragment.this.adapter.mediaPlayer.release();
                                EffectsFragment.this.adapter.mediaPlayer = null;
                                EffectsFragment.this.adapter.previewTask = null;
                            }
                        }
                    };
            builder.setPositiveButton(activity.getResources().getString(es.zalmedex.MediaCast.R.string.cancel), cancel);
            // Back or a touch outside the dialog closes it as Cancel does.
            builder.setOnCancelListener(dialog -> cancel.onClick(dialog, DialogInterface.BUTTON_POSITIVE));

            ListView listView = v.findViewById(es.zalmedex.MediaCast.R.id.simpleListview);
            Listtracks = new ArrayList<>();


            for (int i = 0; i < song.length; i++) {


                // ListItem takes download, song and name in that order, so row i pairs song[i]
                // with name[i] and download[i].
                ListItem listItem = new ListItem(download[i], song[i], name[i]);
                Listtracks.add(listItem);
            }

            // Each call builds a new adapter and replaces the previous one in the field.
            this.adapter = new EffectsAdapter(activity, Listtracks);
            listView.setAdapter(this.adapter);


            builder.show();
        } else {
            Context context = activity;
            MessageUtils.show(Toast.LENGTH_LONG, 2, context, context.getResources().getString(es.zalmedex.MediaCast.R.string.noeffectfound));

        }


    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row that was long-pressed in the effects list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case es.zalmedex.MediaCast.R.id.delete:

                // The row is read before the file is removed so that its path is still available.
                EffectItem track = (EffectItem) FragmentRadio.effectsList.getItemAtPosition(info.position);
                // The effects list's adapter is a TrackAdapter. Its selectedPosition is set to the
                // chosen row and both notifications make the list redraw.
                TrackAdapter adapter = (TrackAdapter) FragmentRadio.effectsList.getAdapter();
                adapter.selectedPosition = info.position;
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();

                File file = new File(track.path);

                // After the file is removed, setFolder reloads the list from the effects folder so
                // the row disappears.
                file.delete();
                FragmentRadio.effectsList.setFolder(Environment.getExternalStorageDirectory() + "/MediaCast/Effects");
                return true;
            // Returning false leaves any other menu item to other handlers.
            default:
                return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(es.zalmedex.MediaCast.R.layout.fragment_effects, container, false);
        // Set before any listener that reads the static activity can fire.
        activity = getActivity();
        // The list view is published through FragmentRadio, and the item click listener is taken
        // from there too.
        FragmentRadio.effectsList = rootView.findViewById(es.zalmedex.MediaCast.R.id.TrackListView);
        FragmentRadio.effectsList.setOnItemClickListener(FragmentRadio.fileClickListener);
        this.swipeRefresh = rootView.findViewById(es.zalmedex.MediaCast.R.id.swiperefresh);
        this.addEffectButton = rootView.findViewById(es.zalmedex.MediaCast.R.id.addeffect);
        //Mostraremos anuncios de Google si el código no coincide
        if (!MediaCast.codec.equals("5199a897655e571a9f620968395a8b23")) {
            AdView mAdView = rootView.findViewById(es.zalmedex.MediaCast.R.id.adView);
            AdRequest adRequest = new AdRequest(new AdRequest.Builder());
            mAdView.loadAd(adRequest);
        } else {
            rootView.findViewById(es.zalmedex.MediaCast.R.id.adview).setVisibility(View.GONE);
        }


        // Pull-to-refresh reloads the effects folder, then clears the spinner as soon as setFolder
        // returns.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FragmentRadio.effectsList.setFolder(Environment.getExternalStorageDirectory() + "/MediaCast/Effects");
                EffectsFragment.this.swipeRefresh.setRefreshing(false);
            }
        });

        this.rootView.findViewById(es.zalmedex.MediaCast.R.id.effectvol).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                View mView = getActivity().getLayoutInflater().inflate(es.zalmedex.MediaCast.R.layout.alertdialogvolume, null);

                // The dial is offset by 50: effectsLevel 0 shows as 50, the inverse of
                // VolumeChangeListener, which subtracts 50.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getString(es.zalmedex.MediaCast.R.string.efvol));
                alert.setView(mView);
                // Accept only closes the dialog; VolumeChangeListener applies the level while the
                // dial moves.
                alert.setPositiveButton(getString(es.zalmedex.MediaCast.R.string.accept), new VolumeAcceptListener());
                ((Croller) mView.findViewById(es.zalmedex.MediaCast.R.id.faderViewTrackseffect)).setProgress(FragmentRadio.effectsLevel + 50);
                ((Croller) mView.findViewById(es.zalmedex.MediaCast.R.id.faderViewTrackseffect)).setOnProgressChangedListener(new VolumeChangeListener());

                alert.show();
            }
        });

        // The add button opens the category and search dialog.
        this.addEffectButton.setOnClickListener(new EffectsCategoryClickListener(this));
        // The fragment registers as the context-menu source. A long press builds the menu in
        // onCreateContextMenu, and onContextItemSelected handles delete.
        FragmentRadio.effectsList.setOnCreateContextMenuListener(this);
        return this.rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Only the effects list gets menu entries; other views get none here.
        if (v.getId() == es.zalmedex.MediaCast.R.id.TrackListView) {
            super.onCreateContextMenu(menu, v, menuInfo);
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(es.zalmedex.MediaCast.R.menu.contextmenueffects, menu);
        }
    }
}
