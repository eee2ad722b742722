/*
 * Holds one playlist name as read from the nombre column.
 */
package app.data;

public final class Playlist {
	public final String name;

	public Playlist(String name) {
		this.name = name;
	}
}
