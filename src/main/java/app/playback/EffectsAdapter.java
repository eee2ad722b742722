/*
 * Backs a list of sound effects; each row shows a title, a time, a preview button and a download
 * button. A single MediaPlayer plays previews, and play taps toggle it. The flags audioPlaying,
 * preparing and needsPrepare, together with playingPosition and lastPosition, record which row
 * plays and whether the player must be prepared again. PreviewEffectTask prepares off the UI
 * thread, and DownloadEffectTask saves an effect file under external storage while showing
 * progress. Both tasks and PreviewCompletionListener draw on the row held in currentHolder, so
 * each click handler sets it before a task starts.
 */
package app.playback;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import app.audio.ListItem;

public final class EffectsAdapter extends ArrayAdapter implements Filterable
{
  public final Context context;
  /**
   * Row of the last play or download tap. Tasks and the completion listener update this row, which
   * a later tap may already have changed.
   */
  public EffectsAdapter.EffectViewHolder currentHolder;
  /**
   * One player serves every row, so only one preview can sound at a time.
   */
  public MediaPlayer mediaPlayer = new MediaPlayer();
  /**
   * Static, so this flag is shared by every EffectsAdapter instance rather than kept per list.
   */
  public static boolean audioPlaying = false;
  // -200 means that no row is selected
  public int playingPosition = -200;
  /**
   * Row of the last started preview. A stop tap does not clear it, so a stop tap on the playing
   * row only stops and does not restart that row.
   */
  public int lastPosition = -200;
  /**
   * True while a PreviewEffectTask prepares; getView then shows the spinner instead of the button
   * on the playing row.
   */
  public boolean preparing = false;
  /**
   * Also serves as the cancel signal. Clearing it makes a running DownloadEffectTask delete its
   * partial file and leave its loop.
   */
  public boolean downloading = false;
  /**
   * False only after a successful prepare. A stop or a finished preview sets it back to true, so
   * the next tap prepares again.
   */
  public boolean needsPrepare = true;
  /**
   * The preview task of the last tap. One that a later tap replaced or stopped starts nothing.
   */
  public EffectsAdapter.PreviewEffectTask previewTask;
  public List<ListItem> items = null;

  public EffectsAdapter(FragmentActivity context, ArrayList items)
  {
    super(context, R.layout.roweffect, items);
    this.context = context;
    this.items = items;
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int position)
  {
    return this.items.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  /**
   * Each row is redrawn from playingPosition and preparing. notifyDataSetChanged therefore brings
   * every row's button in line with those fields.
   */
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    View rowView;
    EffectsAdapter.EffectViewHolder holder;
    if (convertView == null)
    {
      holder = new EffectsAdapter.EffectViewHolder();
      rowView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.roweffect, parent, false);
      holder.titleView = rowView.findViewById(R.id.rowtext);
      holder.timeView = rowView.findViewById(R.id.rowtime);
      holder.playView = rowView.findViewById(R.id.play);
      holder.playView.setTag(position);
      holder.downloadView = rowView.findViewById(R.id.download);
      holder.playProgress = rowView.findViewById(R.id.progressplay);
      holder.downloadProgress = rowView.findViewById(R.id.progressdownload);
      rowView.setTag(holder);
    }
    else
    {
      holder = (EffectsAdapter.EffectViewHolder)convertView.getTag();
      rowView = convertView;
    }
    final String title = this.items.get(position).title;
    String timeText = this.items.get(position).time;
    final String url = this.items.get(position).url;
    holder.titleView.setText(title);
    // A title equal to the inappropiate string resource is drawn in red; any other title is drawn
    // in black.
    if (title.equals(this.context.getResources().getString(R.string.inappropiate)))
      holder.titleView.setTextColor(Color.RED);
    else
      holder.titleView.setTextColor(Color.BLACK);
    holder.timeView.setText(timeText);
    // There are three states. Rows other than the playing one show play. The playing row shows the
    // spinner while it prepares, and the stop icon once it is ready.
    if (this.playingPosition != position)
    {
      holder.playView.setBackgroundResource(R.drawable.play);
      holder.playView.setVisibility(View.VISIBLE);
      holder.playProgress.setVisibility(View.GONE);
    }
    else if (this.preparing)
    {
      holder.playProgress.setVisibility(View.VISIBLE);
      holder.playView.setVisibility(View.GONE);
    }
    else
    {
      holder.playProgress.setVisibility(View.GONE);
      holder.playView.setVisibility(View.VISIBLE);
      holder.playView.setBackgroundResource(R.drawable.stop);
    }
    // Tapping the progress ring clears the flag, which the running download checks on each chunk
    // in order to cancel.
    holder.downloadProgress.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        EffectsAdapter.this.downloading = false;
      }
    });
    // A final copy, so the click listeners below capture this row's holder.
    final EffectsAdapter.EffectViewHolder rowHolder = holder;
    holder.downloadView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        EffectsAdapter.this.currentHolder = rowHolder;
        // Only one download runs at a time. A tap while downloading clears the flag instead, which
        // cancels the running one.
        if (!EffectsAdapter.this.downloading)
        {
          new EffectsAdapter.DownloadEffectTask().execute(url, title);
          EffectsAdapter.this.downloading = true;
          return;
        }
        EffectsAdapter.this.downloading = false;
      }
    });
    holder.playView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        EffectsAdapter.this.currentHolder = rowHolder;
        // MediaPlayer accepts the stream type only before it is prepared.
        EffectsAdapter.this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // When nothing is playing, this row is marked and either a fresh prepare starts or the
        // already prepared player resumes.
        if (!EffectsAdapter.audioPlaying)
        {
          rowHolder.playView.setBackgroundResource(R.drawable.stop);
          EffectsAdapter.this.playingPosition = position;
          EffectsAdapter.this.lastPosition = position;
          // The new task is stored in previewTask so that only this task's onPostExecute may start
          // playback.
          if (EffectsAdapter.this.needsPrepare)
            (EffectsAdapter.this.previewTask = new EffectsAdapter.PreviewEffectTask()).execute(url);
          else if (!EffectsAdapter.this.mediaPlayer.isPlaying())
            EffectsAdapter.this.mediaPlayer.start();
          EffectsAdapter.audioPlaying = true;
          return;
        }
        // When something was playing, it is stopped. Clearing previewTask keeps a task that is
        // still preparing from starting when it ends.
        rowHolder.playView.setBackgroundResource(R.drawable.play);
        EffectsAdapter.this.playingPosition = -200;
        EffectsAdapter.this.previewTask = null;
        // Only a player that is actually playing is stopped and reset; needsPrepare then forces
        // the next start to prepare again.
        if (EffectsAdapter.this.mediaPlayer.isPlaying())
        {
          EffectsAdapter.this.needsPrepare = true;
          EffectsAdapter.this.mediaPlayer.stop();
          EffectsAdapter.this.mediaPlayer.reset();
        }
        EffectsAdapter.audioPlaying = false;
        // a different row was tapped: start its preview right away
        if (position != EffectsAdapter.this.lastPosition)
        {
          // For example, row 3 plays and row 5 is tapped: lastPosition 3 differs from 5, so row 5
          // starts. If row 3 itself is tapped, the values match and it only stops.
          rowHolder.playView.setBackgroundResource(R.drawable.stop);
          EffectsAdapter.this.playingPosition = position;
          EffectsAdapter.this.lastPosition = position;
          if (EffectsAdapter.this.needsPrepare)
            (EffectsAdapter.this.previewTask = new EffectsAdapter.PreviewEffectTask()).execute(url);
          else if (!EffectsAdapter.this.mediaPlayer.isPlaying())
            EffectsAdapter.this.mediaPlayer.start();
          EffectsAdapter.audioPlaying = true;
          // Redraws all rows, so the row that was playing goes back to its play icon.
          EffectsAdapter.this.notifyDataSetChanged();
        }
      }
    });
    return rowView;
  }

  /**
   * The views of one row, looked up once at inflate time and kept in the row's tag.
   */
  public static final class EffectViewHolder
  {
    public TextView titleView;
    public TextView timeView;
    public ImageView playView;
    public ImageView downloadView;
    public ProgressBar playProgress;
    public CircularProgressBar downloadProgress;
  }

  /**
   * Downloads params[0] to MediaCast/Effects/<params[1]>.mp3 under external storage and publishes
   * percentages as strings. It returns null in every case.
   */
  public final class DownloadEffectTask extends AsyncTask<String, String, String>
  {
    protected String doInBackground(String... params)
    {
      File effectFile = null;
      FileOutputStream output = null;
      try
      {
        File effectsDir = new File(Environment.getExternalStorageDirectory(), "MediaCast/Effects");
        effectFile = new File(effectsDir, params[1] + ".mp3");
        // The title becomes the file name. When the resolved path falls outside the Effects
        // folder, nothing is downloaded, and onPostExecute still resets the row.
        if (!effectFile.getCanonicalPath().startsWith(effectsDir.getCanonicalPath() + File.separator))
          return null;
        URL url = new URL(params[0]);
        URLConnection connection = url.openConnection();
        connection.connect();
        // getContentLength gives -1 when the server declares no length.
        int length = connection.getContentLength();
        // The data is read from a second url.openStream() call, not from the connection that
        // supplied the length.
        InputStream input = new BufferedInputStream(url.openStream(), 8192);
        output = new FileOutputStream(effectFile);
        byte[] arr = new byte[1024];
        long total = 0;
        int count;
        while ((count = input.read(arr)) != -1)
        {
          // download cancelled: drop the partial file
          if (!EffectsAdapter.this.downloading)
          {
            effectFile.delete();
            break;
          }
          total += count;
          // Percentage of the declared length. For example, 51200 of 204800 bytes gives 25. 100L
          // keeps the product in long arithmetic. A response with no length shows no progress.
          if (length > 0)
            publishProgress("" + (int)(100L * total / length));
          output.write(arr, 0, count);
        }
        output.flush();
        output.close();
        input.close();
        return null;
      }
      catch (Exception e)
      {
        Log.e("Error: ", e.getMessage());
        // A download that breaks off leaves no partial file to be listed as an effect.
        if (output != null)
          effectFile.delete();
      }
      return null;
    }

    /**
     * Runs after success, cancellation or failure alike. It resets the ring, shows the button
     * again and reloads the effects list from the folder, so a new file appears.
     */
    protected void onPostExecute(String result)
    {
      EffectsAdapter.this.downloading = false;
      EffectsAdapter.this.currentHolder.downloadProgress.setProgress(0.0F);
      EffectsAdapter.this.currentHolder.downloadProgress.setVisibility(View.GONE);
      EffectsAdapter.this.currentHolder.downloadView.setVisibility(View.VISIBLE);
      FragmentRadio.effectsList.setFolder(Environment.getExternalStorageDirectory() + "/MediaCast/Effects");
    }

    /**
     * Runs on the UI thread before the download and swaps the button for the ring on the current
     * row.
     */
    protected void onPreExecute()
    {
      super.onPreExecute();
      EffectsAdapter.this.currentHolder.downloadProgress.setVisibility(View.VISIBLE);
      EffectsAdapter.this.currentHolder.downloadView.setVisibility(View.GONE);
    }

    protected void onProgressUpdate(String... values)
    {
      // The value arrives as one of the strings published above, parsed back into a whole
      // percentage.
      EffectsAdapter.this.currentHolder.downloadProgress.setProgress(Integer.parseInt(values[0]));
      EffectsAdapter.this.currentHolder.downloadProgress.invalidate();
    }
  }

  /**
   * Sets the data source and prepares on a background thread. start() runs afterwards on the UI
   * thread, if this is still the last tap's task and it prepared.
   */
  public final class PreviewEffectTask extends AsyncTask<String, Integer, Boolean>
  {
    /**
     * Lets PreviewCompletionListener reach the outer adapter through the task it was given.
     */
    public final EffectsAdapter adapter = EffectsAdapter.this;

    /**
     * prepare() blocks until the source is ready, which is why it runs off the UI thread. Any
     * exception yields FALSE.
     */
    protected Boolean doInBackground(String... params)
    {
      Boolean prepared;
      try
      {
        // Whatever an earlier preview left in the player, this one starts from idle.
        EffectsAdapter.this.mediaPlayer.reset();
        EffectsAdapter.this.mediaPlayer.setDataSource(params[0]);
        // The completion listener is bound to this task and resets the shared player through the
        // task's adapter.
        EffectsAdapter.this.mediaPlayer.setOnCompletionListener(new PreviewCompletionListener(this));
        EffectsAdapter.this.mediaPlayer.prepare();
        prepared = Boolean.TRUE;
      }
      catch (Exception e)
      {
        prepared = Boolean.FALSE;
        e.printStackTrace();
      }
      return prepared;
    }

    protected void onPostExecute(Boolean prepared)
    {
      super.onPostExecute(prepared);
      // The spinner is cleared on whatever row currentHolder holds now, even when this task has
      // been superseded.
      EffectsAdapter.this.currentHolder.playProgress.setVisibility(View.GONE);
      EffectsAdapter.this.currentHolder.playView.setVisibility(View.VISIBLE);
      EffectsAdapter.this.preparing = false;
      // For example, tap row 2 and then stop it before prepare ends: previewTask is null, so the
      // player this task prepared is never started.
      if (EffectsAdapter.this.previewTask == this)
      {
        if (prepared)
        {
          EffectsAdapter.this.mediaPlayer.start();
          // Once playing, a stop tap on this row takes the stop-and-reset path rather than
          // preparing again.
          EffectsAdapter.this.needsPrepare = false;
        }
        else
        {
          // Nothing could be prepared: no row is shown playing, and the next tap prepares again.
          EffectsAdapter.audioPlaying = false;
          EffectsAdapter.this.playingPosition = -200;
          EffectsAdapter.this.notifyDataSetChanged();
        }
      }
    }

    /**
     * On the UI thread, before prepare starts, this shows the spinner on the tapped row. preparing
     * makes getView keep the spinner when rows are redrawn.
     */
    protected void onPreExecute()
    {
      super.onPreExecute();
      EffectsAdapter.this.currentHolder.playProgress.setVisibility(View.VISIBLE);
      EffectsAdapter.this.currentHolder.playView.setVisibility(View.GONE);
      EffectsAdapter.this.preparing = true;
    }
  }
}
