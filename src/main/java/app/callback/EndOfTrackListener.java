package app.callback;

/**
 * Marks the listener that the mixer tells, through AudioPlayer.endListener, that a track ended.
 */
public interface EndOfTrackListener {
}
