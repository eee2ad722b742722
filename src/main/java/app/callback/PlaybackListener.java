package app.callback;

/**
 * Marks the listener of the effects deck. While one is set, the mixer stops the deck at the end
 * of its file.
 */
public interface PlaybackListener {
}
