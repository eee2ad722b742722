/*
 * Shows the saved playlists in a dialog; each row has a name and a remove control. Clicks on that
 * control go to PlaylistDeleteListener. The adapter keeps the database, preferences and the dialog
 * itself, which the delete listeners read through it.
 */
package app.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.settings2.Prefs;

import es.zalmedex.MediaCast.R;

import java.util.ArrayList;
import java.util.List;

import app.audio.ListItem;
import app.data.PlaylistDatabase;

public final class PlaylistAdapter extends ArrayAdapter implements Filterable
{
  public final Context context;
  public PlaylistDatabase database;
  public Prefs preferences;
  public List<ListItem> items = null;
  /**
   * The dialog that shows this list; it is dismissed once a playlist is deleted.
   */
  public final AlertDialog dialog;

  public PlaylistAdapter(FragmentActivity context, ArrayList items, AlertDialog playlistDialog)
  {
    super(context, R.layout.rowplaylist, items);
    this.context = context;
    this.items = items;
    this.dialog = playlistDialog;
  }

  @Override
  public int getCount()
  {
    return this.items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    PlaylistAdapter.PlaylistViewHolder holder;
    View view;
    if (convertView == null)
    {
      // database and preferences are created only when a row is inflated, and each inflation
      // replaces them. The delete listeners read them from this adapter.
      this.preferences = new Prefs(this.context);
      this.database = new PlaylistDatabase(this.context);
      holder = new PlaylistAdapter.PlaylistViewHolder();
      view = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rowplaylist, parent, false);
      holder.nameView = view.findViewById(R.id.rowtext);
      holder.removeView = view.findViewById(R.id.playlistdelete);
      view.setTag(holder);
    }
    else
    {
      holder = (PlaylistAdapter.PlaylistViewHolder)convertView.getTag();
      view = convertView;
    }
    // the first playlist cannot be removed
    if (position == 0)
      holder.removeView.setVisibility(View.INVISIBLE);
    else
      holder.removeView.setVisibility(View.VISIBLE);
    // The position-0 row keeps its space with INVISIBLE, so its name lines up with the others.
    String nameText = this.items.get(position).title;
    holder.nameView.setText(nameText);
    // A new listener is made on each bind and tied to this holder. The holder's nameView text
    // names the playlist to delete.
    holder.removeView.setOnClickListener(new PlaylistDeleteListener(this, holder));
    return view;
  }

  public static final class PlaylistViewHolder
  {
    public TextView nameView;
    public LinearLayout removeView;
  }
}
