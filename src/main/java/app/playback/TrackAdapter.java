/*
 * Lists audio tracks with title, duration and cover, and supports text search through TrackFilter.
 * tracks holds the full list, and visibleTracks the subset that getCount, getItem and getView
 * read. The filter searches tracks and replaces visibleTracks. When showStarReference is set, rows
 * show an add button while the all-songs playlist is selected and a remove button otherwise.
 * AddToPlaylistListener and RemoveFromPlaylistListener handle those buttons and read the database,
 * preferences and playlists kept here.
 */
package app.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings2.Prefs;

import es.zalmedex.MediaCast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.audio.EffectItem;
import app.data.PlaylistDatabase;

public final class TrackAdapter extends ArrayAdapter implements Filterable
{
  public final Context context;
  /**
   * Filled by AddToPlaylistListener on each add tap, and null when there are no playlists.
   */
  public ArrayList playlists;
  public Prefs preferences;
  public PlaylistDatabase database;
  public List<EffectItem> tracks = null;
  /**
   * Starts as the same list as tracks; after filtering it is a new list, while tracks stays whole.
   */
  public List<EffectItem> visibleTracks = null;
  public final TrackFilter filter = new TrackFilter();
  public int selectedPosition = -1;
  /**
   * Whether rows switch between the add and remove buttons. When false, their visibility is left
   * as the layout sets it.
   */
  public final boolean showStarReference;

    public TrackAdapter(Context context, List tracks,
			boolean showStarReference) {
        super(context, R.layout.rowtrack, tracks);
        this.context = context;
        this.tracks = tracks;
        visibleTracks = tracks;
        this.showStarReference = showStarReference;
    }

    @Override
    public int getCount() {
        return visibleTracks.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return visibleTracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TrackContainer holder = null;
        View rowView = convertView;
        if (rowView == null) {
            // preferences and database are created only when a row is inflated. The playlist check
            // below reads preferences.
            preferences = new Prefs(context);
            database = new PlaylistDatabase(context);
            holder = new TrackContainer();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.rowtrack, parent, false);
            holder.titleView = rowView.findViewById(R.id.rowtext);
            holder.timeView = rowView.findViewById(R.id.rowtime);
            holder.coverView = rowView.findViewById(R.id.imagemp);
            holder.addButton = rowView.findViewById(R.id.playlistadd);
            holder.removeButton = rowView.findViewById(R.id.playlistdelete);
            rowView.setTag(holder);
        } else {
            holder = (TrackContainer) rowView.getTag();
        }
        if (showStarReference) {
            if (preferences.getPlaylistName().equals(
                    context.getResources().getString(R.string.all_songs))) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
            }

        }

        String title = visibleTracks.get(position).title;
        long duration = visibleTracks.get(position).duration;
        // A track with no title falls back to its file name and shows a duration of 00:00.
        if (title == null || title.length() == 0) {
            title = visibleTracks.get(position).fileName;
            duration = 0;
        }

        holder.titleView.setText(title);
        // Whole minutes first, then the seconds left over. For example, 125000 ms gives 2 minutes
        // and 125 - 120 = 5 seconds, shown as 02:05.
        String time = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(duration)));
        holder.timeView.setText(time);
        holder.coverView.setImageBitmap(visibleTracks.get(position).cover);
        // Listeners are rebuilt on each bind, so they carry this row's current position in
        // visibleTracks.
        holder.addButton.setOnClickListener(new AddToPlaylistListener(this,
                position));
        holder.removeButton.setOnClickListener(new RemoveFromPlaylistListener(
                this, position));
        return rowView;
    }

	/* Inner class Filter */
	public final class TrackFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the Filter's worker thread. Both sides are lowercased, so "Rock" matches
			// "rock". The full tracks list is searched, not the current subset.
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			List<EffectItem> allTracks = tracks;

			int count = allTracks.size();

			final List<EffectItem> nlist = new ArrayList<>(count);

			for(int i = 0; i < count; i++) {
				final EffectItem list = allTracks.get(i);
				// Matched against what the row shows: the title, or the file name when there is none.
				final String value = list.title == null || list.title.length() == 0 ? list.fileName : list.title;
				if (value != null && value.toLowerCase().contains(filterString)) {
					nlist.add(list);
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			// Runs on the UI thread, where visibleTracks is swapped. The cast holds because
			// performFiltering stores an ArrayList.
			TrackAdapter.this.visibleTracks = (ArrayList<EffectItem>) results.values;
			TrackAdapter.this.notifyDataSetChanged();
			TrackAdapter.this.notifyDataSetInvalidated();
		}
	}
	
		/**
		 * The views of one track row, kept in the row's tag for reuse.
		 */
		public static final class TrackContainer {
		public TextView titleView;
		public TextView timeView;
		public ImageView coverView;
		public LinearLayout addButton;
		public LinearLayout removeButton;
	}
}
