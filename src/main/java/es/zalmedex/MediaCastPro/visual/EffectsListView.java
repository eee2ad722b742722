/*
 * ListView of sound-effect MP3s. Construction calls setFolder with the MediaCast/Effects directory
 * on external storage. setFolder shows a non-cancellable spinner, then a worker thread copies
 * seven bundled raw resources into that directory and scans the given folder for .mp3/.MP3 files.
 * It builds an EffectItem with cover and duration for each accepted file, dismisses the spinner
 * through a Handler and installs a TrackAdapter on the UI thread. The tracks field is written by
 * the worker and read by that UI-thread runnable, so the adapter only sees the list once scanning
 * is done.
 */
package es.zalmedex.MediaCastPro.visual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import es.zalmedex.MediaCast.R;
import app.audio.EffectItem;
import app.playback.TrackAdapter;
import app.settings2.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EffectsListView extends ListView {
    /**
     * Replaced by a new list on every setFolder run; it is filled on the worker thread and handed
     * to the adapter on the UI thread.
     */
    private List<EffectItem> tracks;
    private Handler handler;
    Context context;
    ProgressDialog progressDialog;

    public EffectsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFolder(Environment.getExternalStorageDirectory() + "/MediaCast/Effects");
    }

    /**
     * Copies a raw resource to path out in 1 KB chunks until read returns 0 or -1. An existing
     * file at out is truncated and overwritten. Both streams are closed in finally, even if a
     * write fails.
     */
    private void copyRawResource(int raw, String out)
            throws IOException
    {
        FileOutputStream fos = new FileOutputStream(out);
        InputStream input = getResources().openRawResource(raw);
        byte[] buffer = new byte[1024];
        int size = 0;
        //read all data from raw and write to fos
        try
        {
            while ((size = input.read(buffer)) > 0)
            {
                fos.write(buffer, 0, size);
            }
        }
        finally
        {
            //close both streams
            input.close();
            fos.close();
        }
    }


    public void setFolder(final String folder) {
        // OnlySupport defaults to true when never set, so by default only stereo 44.1 kHz files
        // are listed. It is read once, before the worker thread starts.
        boolean extended = new Prefs(context).prefs.getBoolean("OnlySupport", true);

        this.progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(this.context.getString(R.string.loading_songs));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();

        // The no-argument Handler binds to the calling thread's Looper, so setFolder must run on a
        // thread with a Looper, such as the UI thread, for the dismissal to reach the dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
            }
        };

        new Thread() {
            public void run() {
                //Copy default effects to folder
                int FxsId[] = {R.raw.kidstoymelody, R.raw.grillo, R.raw.interrupcion, R.raw.risatroll, R.raw.tantantaan, R.raw.cuack, R.raw.whattheheck};
                // Names pair with FxsId by position, so both arrays must keep the same length and
                // order, or an effect is saved under another effect's name or indexing fails.
                String FxsNames[] = {"kidstoymelody.mp3", "grillo.mp3", "interrupcion.mp3", "risatroll.mp3", "tantantaan.mp3", "cuack.mp3", "whattheheck.mp3"};
                // The copy runs on every setFolder call and rewrites the bundled effects each
                // time. A failure on one effect is printed and the loop moves on to the next.
                for(int i = 0; i < FxsId.length; i++) {
                    try {
                        final String dest = Environment.getExternalStorageDirectory() + "/MediaCast/Effects";
                        File destination = new File(dest);
                        // mkdirs returns false when the directory already exists, so isDirectory
                        // covers that case. If both are false, the effect is skipped without any
                        // error.
                        if (destination.mkdirs() || destination.isDirectory()) {
                            String nameFx = FxsNames[i];

                            copyRawResource(FxsId[i], dest + File.separator + nameFx);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //Charge the tracks
                tracks = new ArrayList<EffectItem>();

                // The folder scanned is the argument, which need not be the copy target. listFiles
                // returns null when it is not a readable directory; tracks then stays empty, but
                // an empty adapter is still installed.
                File[] files = new File(folder).listFiles();
                if (files != null) {
                    // One retriever is reused for every file and released after the loop.
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    for (File f : files)
                        if (f.isFile())
                            if (f.getName().endsWith(".mp3") || f.getName().endsWith(".MP3")) {
                                try {
                                    metaRetriever.setDataSource(f.getAbsolutePath());

                                    //If enabled, only list stereo 44.1 kHz files
                                    if (extended) {
                                        // Only track 0's format is checked. A file passes only
                                        // with exactly 2 channels at 44100 Hz, so a mono or 48 kHz
                                        // MP3 is dropped.
                                        MediaExtractor mex = new MediaExtractor();

                                        try {
                                            mex.setDataSource(f.getAbsolutePath());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        MediaFormat mf = mex.getTrackFormat(0);

                                        int channels = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                        int sr = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                                        mex.release();

                                        if (channels == 2 && sr == 44100) {
                                            // Falls back to the disc drawable when the file has no
                                            // embedded picture.
                                            byte[] albumImage = metaRetriever.getEmbeddedPicture();

                                            Bitmap cover = BitmapFactory.decodeResource(EffectsListView.this.getContext().getResources(), R.drawable.disc);
                                            if (albumImage != null)
                                                cover = BitmapFactory.decodeByteArray(albumImage, 0, albumImage.length);

                                            // The file name fills all three text fields, and the
                                            // last argument is 0 for every effect. The duration
                                            // string is parsed with Long.valueOf; any exception
                                            // from parsing or metadata reading is swallowed by the
                                            // outer catch, so the file is silently left out.
                                            tracks.add(new EffectItem(f.getAbsolutePath(), f.getName(), f.getName(),
                                                    f.getName(), Long.valueOf(metaRetriever
                                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), cover, 0));
                                        }
                                    } else {
                                        // Builds the item the same way as the filtered branch,
                                        // just without the channel and sample-rate check.
                                        byte[] albumImage = metaRetriever.getEmbeddedPicture();

                                        Bitmap cover = BitmapFactory.decodeResource(EffectsListView.this.getContext().getResources(), R.drawable.disc);
                                        if (albumImage != null)
                                            cover = BitmapFactory.decodeByteArray(albumImage, 0, albumImage.length);

                                        tracks.add(new EffectItem(f.getAbsolutePath(), f.getName(), f.getName(),
                                                f.getName(), Long.valueOf(metaRetriever
                                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), cover, 0));
                                    }
                                } catch (Exception e) {
                                }
                            }
                    try {
                        metaRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The dismissal is posted before the adapter is set, so the spinner can close a
                // moment before the list appears.
                handler.sendEmptyMessage(0);

                //Create the list of tracks
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs through runOnUiThread because setAdapter belongs on the UI thread.
                        // This requires context to be an Activity, or the cast throws on the
                        // worker thread.
                        EffectsListView.this.setAdapter(new TrackAdapter(EffectsListView.this.getContext(),
                                tracks, false));
                    }
                });
            }
        }.start();

    }
}
