/*
 * Records the encoded stream to disk by giving RadioStream a file in place of a socket, so the
 * encoder writes to it like any other connected stream.
 */
package app.stream;

import app.audio.PlaybackState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the encoded stream to a new file in folder on every connect, named by the date and time.
 */
public class FileStream extends RadioStream {

	private final String folder;

	public FileStream(String folder) {
		this.folder = folder;
	}

	/**
	 * The server arguments are ignored.
	 */
	@Override
	public boolean connect(String host, int port, String path, String user, String password) {
		File dir = new File(folder);
		// Creates any missing folders and leaves an existing folder alone.
		dir.mkdirs();
		// Locale.US keeps the digits Western, whatever the device language. Formats other than
		// OGG, AAC among them, get ".mp3".
		String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date())
				+ ("OGG".equals(PlaybackState.format) ? ".ogg" : ".mp3");
		try {
			// out becomes the target of the inherited write, in place of a socket.
			out = new FileOutputStream(new File(dir, name));
		} catch (IOException e) {
			return failed(e.toString());
		}
		// opened sets fresh, so an OGG recording starts with the header pages.
		return opened();
	}
}
