/*
 * ListView of MP3 tracks. The constructor reads the tracks folder and playlist name from Prefs and
 * calls loadTracks, which shows a non-cancellable spinner. A worker thread then collects candidate
 * files, filters them and turns them into EffectItems tagged with a record index. Finally it
 * dismisses the spinner through a Handler and installs a TrackAdapter on the UI thread. That
 * adapter is kept in a field so setSearch can filter it later.
 */
package es.zalmedex.MediaCastPro.visual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import es.zalmedex.MediaCast.R;
import app.audio.EffectItem;
import app.playback.TrackAdapter;
import app.data.PlaylistDatabase;
import app.settings2.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Song list loaded on a worker thread, either from a folder or from a category stored in
 * PlaylistDatabase.
 */
public class TracksListView extends ListView {
    private List<EffectItem> tracks;
    private Handler handler;
    Context context;
    ProgressDialog progressDialog;
    Prefs preferences;
    PlaylistDatabase database;
    /**
     * Set only when the UI-thread runnable runs, and null until then; setSearch tolerates this by
     * catching the exception.
     */
    TrackAdapter adapter;

    public TracksListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        preferences = new Prefs(context);
        database = new PlaylistDatabase(context);

        // Loading starts in the constructor, so the spinner appears as soon as the view is
        // inflated.
        loadTracks(new Prefs(context).getTracksFolder(), preferences.getPlaylistName());
    }

    public void loadTracks(final String folder, final String category) {
        // OnlySupport defaults to true, which enables the stereo 44.1 kHz filter unless the
        // setting is explicitly false.
        boolean extended = new Prefs(context).prefs.getBoolean("OnlySupport", true);

        this.progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(this.context.getString(R.string.loading_songs));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
            }
        };

        new Thread() {
            public void run() {
                tracks = new ArrayList<EffectItem>();

                File[] files;
                // Folder mode keeps this one-element array and never advances i, so every folder
                // track gets index 0.
                int indexes[] = {0};
                boolean isPlaylist = false;

                // The category is compared with the localized all-songs label; only an exact match
                // scans the folder, and anything else queries the database.
                if (category.equals(getResources().getString(R.string.all_songs)))
                    files = new File(folder).listFiles();
                else {
                    // Column 0 of each record is used as a file path and column 1 as its index.
                    // Both arrays are sized from getCount, so files is never null here, and an
                    // empty category gives an empty list.
                    Cursor categories = database.getRecords(category);
                    files = new File[categories.getCount()];
                    indexes = new int[categories.getCount()];

                    int i = 0;
                    while (categories.moveToNext()) {
                        files[i] = new File(categories.getString(0));
                        indexes[i] = categories.getInt(1);
                        i++;
                    }
                    categories.close();
                    isPlaylist = true;
                }

                if (files != null) {
                    int i = 0;

                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    // i advances for every entry, so each track keeps the index of its own record.
                    for (File f : files) {
                        // Non-file entries and non-MP3 names are skipped, but in playlist mode
                        // they still advance i below, which keeps files and indexes aligned.
                        // Example: records a.mp3 (5), b.wav (7), c.mp3 (9) give a index 5 and c
                        // index 9.
                        if (f.isFile())
                            if (f.getName().endsWith(".mp3") || f.getName().endsWith(".MP3")) {
                                try {
                                    metaRetriever.setDataSource(f.getAbsolutePath());

                                    //If enabled, only list stereo 44.1 kHz files
                                    if(extended) {
                                        MediaExtractor mex = new MediaExtractor();
                                        try{
                                            mex.setDataSource(f.getAbsolutePath());
                                        }
                                        catch (IOException e){
                                            e.printStackTrace();
                                        }
                                        // Only track 0's format is inspected. Exactly 2 channels
                                        // at 44100 Hz passes, so a 48 kHz file, for example, is
                                        // left out.
                                        MediaFormat mf = mex.getTrackFormat(0);

                                        int channels = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                        int sr = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                                        mex.release();

                                        if (channels == 2 && sr == 44100) {
                                            byte[] albumImage = metaRetriever.getEmbeddedPicture();

                                            Bitmap cover = BitmapFactory.decodeResource(TracksListView.this.getContext().getResources(), R.drawable.disc);
                                            if (albumImage != null)
                                                cover = BitmapFactory.decodeByteArray(albumImage, 0, albumImage.length);

                                            // The file name fills all three text fields. The
                                            // duration string is parsed with Long.valueOf, and any
                                            // exception in this block is swallowed by the catch
                                            // below, so the file just disappears from the list.
                                            tracks.add(new EffectItem(f.getAbsolutePath(), f.getName(), f.getName(),
                                                    f.getName(), Long.valueOf(metaRetriever
                                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), cover, indexes[i]));
                                        }
                                    } else {
                                        // This unfiltered path builds the item the same way,
                                        // without the format check.
                                        byte[] albumImage = metaRetriever.getEmbeddedPicture();

                                        Bitmap cover = BitmapFactory.decodeResource(TracksListView.this.getContext().getResources(), R.drawable.disc);
                                        if (albumImage != null)
                                            cover = BitmapFactory.decodeByteArray(albumImage, 0, albumImage.length);

                                        tracks.add(new EffectItem(f.getAbsolutePath(), f.getName(), f.getName(),
                                                f.getName(), Long.valueOf(metaRetriever
                                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), cover, indexes[i]));
                                    }

                                } catch (Exception e) {
                                }
                            }
                        // Incremented after the per-file checks, so skipped entries still use up
                        // their index.
                        if(isPlaylist)
                            i++;
                    }
                    try {
                        metaRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The dismissal is posted to the Handler's thread before the adapter is set.
                handler.sendEmptyMessage(0);

                //Create the list of tracks
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Must run on the UI thread. This requires context to be an Activity, or
                        // the cast above throws on the worker thread.
                        adapter = new TrackAdapter(TracksListView.this.getContext(),
                                tracks, true);
                        TracksListView.this.setAdapter(adapter);
                    }
                });
            }
        }.start();

    }

    /**
     * Filters the adapter's list by patron. A null patron (toString throws) or a search before the
     * adapter exists (adapter still null) raises an exception that is swallowed, so the call
     * quietly does nothing.
     */
    public void setSearch(String patron) {
        try {
            adapter.getFilter().filter("" + patron.toString());
        } catch(Exception e) { }

    }
}
