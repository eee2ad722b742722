/*
 * Builds the music list screen and stores playlist names in PlaylistDatabase, inserting rows into
 * a table named playlist with the name in column nombre. Each edit in the search box goes to
 * FragmentRadio.tracksList through TrackSearchWatcher. Refresh reloads tracks from
 * Prefs.getTracksFolder() with the stored playlist name. Picking a playlist goes through
 * PlaylistItemClickListener, which receives the same name array the dialog shows, with the
 * all-songs entry at index 0.
 */
package app.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;
import es.zalmedex.MediaCastPro.MediaCast;

import app.settings2.Prefs;
import app.playback.PlaylistAdapter;
import app.audio.ListItem;
import app.util.MessageUtils;
import app.data.Playlist;
import app.data.PlaylistDatabase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Track list screen with a search box, pull-to-refresh, and dialogs to create or pick a playlist.
 * It publishes its list to FragmentRadio.tracksList.
 */
public class MusicFragment extends Fragment {
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onCreateView and used by both playlist buttons.
     */
    public PlaylistDatabase database;
    /**
     * Holds Playlist objects from the last database.getPlaylists() call, refreshed each time the
     * list button is pressed.
     */
    public ArrayList playlists;
    public View rootView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_list_music, container, false);
        this.database = new PlaylistDatabase(getActivity());
        // Published as FragmentRadio.tracksList before the listeners below, which all reach it
        // through that static field.
        FragmentRadio.tracksList = this.rootView.findViewById(R.id.TrackListView);

        FragmentRadio.tracksList.setOnItemClickListener(FragmentRadio.trackClickListener);
        EditText edittext = rootView.findViewById(R.id.search);
        Button addPlayList = this.rootView.findViewById(R.id.addplaylist);
        Button listPlayList = this.rootView.findViewById(R.id.playlistlist);
        this.swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        //Mostraremos anuncios de Google si el código no coincide
        if (!MediaCast.codec.equals("5199a897655e571a9f620968395a8b23")) {
            AdView mAdView = this.rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest(new AdRequest.Builder());
            mAdView.loadAd(adRequest);
        } else {
            this.rootView.findViewById(R.id.adview).setVisibility(View.GONE);
        }
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FragmentRadio.tracksList.loadTracks(Prefs.getTracksFolder(), FragmentRadio.preferences.getPlaylistName());
                MusicFragment.this.swipeRefresh.setRefreshing(false);
            }
        });

        edittext.addTextChangedListener(new TrackSearchWatcher());
        FragmentRadio.tracksList.setOnCreateContextMenuListener(this);


        addPlayList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View mView = getActivity().getLayoutInflater().inflate(R.layout.alertdialogtext, null);
                final EditText editText = mView.findViewById(R.id.editText);
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(getString(R.string.add_playlist));
                // Not cancelable, so only its two buttons close it.
                alert.setCancelable(false);
                alert.setView(mView);
                alert.setNegativeButton(getString(R.string.cancel), null);
                alert.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String playlistName = editText.getText().toString();
                        // An empty name falls back to the default playlist name.
                        if (playlistName.length() < 1) {
                            playlistName = "MediaCast Playlist";
                        }
                        // A null handle skips the insert without a message. Otherwise the database
                        // is closed right after the insert.
                        SQLiteDatabase db = database.getWritableDatabase();
                        if (db != null) {
                            ContentValues values = new ContentValues();
                            values.put("nombre", playlistName);
                            db.insert("playlist", null, values);
                            db.close();
                        }
                    }
                });
                alert.show();
            }
        });

        listPlayList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                playlists = database.getPlaylists();
                // A null result counts as having no playlists, and a toast is shown instead of the
                // dialog.
                if (playlists == null) {
                    MessageUtils.show(Toast.LENGTH_LONG, 0, getActivity(), getResources().getString(R.string.noPlaylist));
                    return;
                }
                // The array has one slot more than the playlist count. Index 0 is the all-songs
                // entry and playlist k goes to index k+1, so two playlists give [all songs, first,
                // second].
                CharSequence[] playlistArray = new CharSequence[(playlists.size() + 1)];
                playlistArray[0] = MusicFragment.this.getResources().getString(R.string.all_songs);

                Iterator it = playlists.iterator();
                int x = 1;
                while (it.hasNext()) {
                    playlistArray[x] = ((Playlist) it.next()).name.toString();
                    x++;
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.listview, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(MusicFragment.this.getResources().getString(R.string.msg_playlistName));
                alert.setCancelable(false);
                alert.setView(v);
                alert.setPositiveButton(getActivity().getResources().getString(R.string.cancel), null);
                // The dialog is created but not shown yet, so the adapter and the item listener
                // can both hold it and dismiss it after a pick.
                AlertDialog dialog = alert.create();
                ListView listView = v.findViewById(R.id.simpleListview);

                ArrayList listtracks = new ArrayList();
                for (int i = 0; i < playlistArray.length; i++) {
                    // Each row sets only its title; the other two ListItem fields are empty.
                    ListItem listItem = new ListItem("", playlistArray[i].toString(), "");
                    listtracks.add(listItem);
                }
                PlaylistAdapter adaptador = new PlaylistAdapter(getActivity(), listtracks, dialog);

                listView.setAdapter(adaptador);
                // The listener gets playlistArray itself, so the tapped position indexes the same
                // text the row shows.
                listView.setOnItemClickListener(new PlaylistItemClickListener(playlistArray, dialog));
                dialog.show();
            }
        });
        return this.rootView;
    }
}
