/*
 * Holds the download address, shown title and time text of one list row, all set once.
 */
package app.audio;

/**
 * One row of the playlist and effect download lists.
 */
public final class ListItem {
	public final String url;
	public final String title;
	public final String time;

	public ListItem(String url, String title, String time) {
		this.url = url;
		this.title = title;
		this.time = time;
	}
}
