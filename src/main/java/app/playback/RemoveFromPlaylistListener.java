/*
 * Opens a confirmation dialog for removing one track from the selected playlist. Accept passes
 * this listener, with its adapter and row position, to RemoveFromPlaylistConfirmListener; cancel
 * does nothing.
 */
package app.playback;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import es.zalmedex.MediaCast.R;

public final class RemoveFromPlaylistListener implements View.OnClickListener {

	public final TrackAdapter adapter;
	/**
	 * Row index into the adapter's visible, filtered list, fixed when getView bound the row.
	 */
	public final int position;

	public RemoveFromPlaylistListener(TrackAdapter adapter,
			int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
		builder.setTitle(adapter.context.getResources().getString(
				R.string.msg_playlistRemoveTitle));
		builder.setMessage(adapter.context.getResources().getString(
				R.string.msg_playlistRemove));
		builder.setPositiveButton(
				adapter.context.getResources().getString(R.string.accept),
				new RemoveFromPlaylistConfirmListener(this));
		builder.setNegativeButton(adapter.context.getResources().getString(
				R.string.cancel), null);
		builder.show();
	}

}
