/*
 * Holds the location, display text, duration, cover and playlist row id of one mp3. Every field is
 * final and set once, so an item never changes after it is listed.
 */
package app.audio;

import android.graphics.Bitmap;

/**
 * One mp3 of the track or effect lists. id is the playlist row id, 0 outside a playlist.
 */
public final class EffectItem {
	public final String path;
	public final String title;
	public final String artist;
	public final String fileName;
	public final long duration;
	public final Bitmap cover;
	public final int id;

	public EffectItem(String path, String title, String artist, String fileName, long duration, Bitmap cover, int id) {
		this.path = path;
		this.title = title;
		this.artist = artist;
		this.fileName = fileName;
		this.duration = duration;
		this.cover = cover;
		this.id = id;
	}
}
