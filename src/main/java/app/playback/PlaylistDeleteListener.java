/*
 * Asks for confirmation before a playlist is removed. Accept hands this listener, with its adapter
 * and row holder, to PlaylistDeleteConfirmListener; cancel only closes the dialog.
 */
package app.playback;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import es.zalmedex.MediaCast.R;

public final class PlaylistDeleteListener implements View.OnClickListener {
	public final PlaylistAdapter adapter;
	/**
	 * Identifies the row; the name it shows when the user confirms is the playlist that gets
	 * deleted.
	 */
	public final PlaylistAdapter.PlaylistViewHolder holder;

	public PlaylistDeleteListener(PlaylistAdapter adapter,
			PlaylistAdapter.PlaylistViewHolder holder) {
		super();
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
		builder.setTitle(adapter.context.getResources().getString(
				R.string.msg_playlistRemoveTitle));
		builder.setMessage(adapter.context.getResources().getString(
				R.string.msg_playlistRemoveall));
		builder.setPositiveButton(
				adapter.context.getResources().getString(R.string.accept),
				new PlaylistDeleteConfirmListener(this));
		builder.setNegativeButton(adapter.context.getResources().getString(
				R.string.cancel), null);
		builder.show();
	}
}
