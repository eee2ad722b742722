/*
 * Holds the streams that take the output of one encoder. The encoder writes each block to every
 * connected stream here, and one call can disconnect them all.
 */
package app.group;

import app.stream.RadioStream;

import java.util.ArrayList;

/**
 * The streams one encoder feeds: the main stream and the live record file.
 */
public class StreamGroup {

	public final ArrayList<RadioStream> streams = new ArrayList<>();

	/**
	 * false disconnects every stream. true (after a failed connect) keeps the streams as they are,
	 * so those that did connect stay connected for the next try.
	 */
	public void setEnabled(boolean enabled) {
		// Each stream's close runs only while it is connected, so streams that are already down
		// are passed over.
		if (!enabled) {
			for (RadioStream stream : streams) {
				stream.disconnect();
			}
		}
	}
}
