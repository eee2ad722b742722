/*
 * When a preview finishes, puts the effects list back in its idle state: the player needs a fresh
 * prepare, nothing is marked as playing, the play icon returns, and the shared player is stopped
 * and reset.
 */
package app.playback;

import android.media.MediaPlayer;

import es.zalmedex.MediaCast.R;

public final class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {
	public final EffectsAdapter.PreviewEffectTask playTask;
	
	public PreviewCompletionListener(EffectsAdapter.PreviewEffectTask playTask) {
        super();
        this.playTask = playTask;
    }
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		playTask.adapter.needsPrepare = true;
		EffectsAdapter.audioPlaying = false;
		// This is currentHolder, the row of the last tap.
		playTask.adapter.currentHolder.playView.setBackgroundResource(R.drawable.play);
		playTask.adapter.playingPosition = -200;
		playTask.adapter.mediaPlayer.stop();
		playTask.adapter.mediaPlayer.reset();
	}
}
