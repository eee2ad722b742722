/*
 * One output of the encoded audio: a socket to a streaming server here, or a file in FileStream.
 * connect stores the server details, opens the socket on sourcePort and runs the subclass
 * handshake, then opened or failed reports to callback. The encoder calls write while connected.
 * Closing runs once, through close, whether it comes from a failed write or from disconnect. get
 * and readLine serve the subclasses' metadata requests.
 */
package app.stream;

import android.util.Base64;

import app.audio.PlaybackState;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One output of the encoded stream. connect runs on the audio thread, write on the encoder thread
 * and setMetadata on the UI thread. The base connects a socket to the server; subclasses give the
 * source port, the handshake and the metadata request.
 */
public abstract class RadioStream {

	/**
	 * May be null; every call to it is guarded.
	 */
	public StreamCallback callback;
	/**
	 * Sent as headers on connect, e.g. icy-br.
	 */
	public final Map<String, String> headers = new HashMap<>();
	/**
	 * The metadata text, with _song_ and _artist_ replaced by the track's title and artist.
	 */
	public String metadataFormat = "_song_ _artist_";
	/**
	 * Volatile because the audio, encoder and UI threads all read it.
	 */
	protected volatile boolean connected;
	/**
	 * The socket's output stream, or the file stream in FileStream.
	 */
	protected OutputStream out;
	protected String host, path, user, password;
	protected int port;
	/**
	 * Set on each connect. The encoder thread clears it when it writes the OGG header pages.
	 */
	volatile boolean fresh;

	/**
	 * Connects to the server and runs the handshake. callback hears the result either way.
	 */
	public boolean connect(String host, int port, String path, String user, String password) {
		// Stored for the handshake and for later metadata requests.
		this.host = host;
		this.port = port;
		this.path = path;
		this.user = user;
		this.password = password;
		Socket socket = new Socket();
		// "1" stays the error when the handshake refuses the password, and StreamCallback reads it
		// as a refused password.
		String error = "1";
		try {
			// Gives up after 5000 ms. sourcePort lets Shoutcast use the next port.
			socket.connect(new InetSocketAddress(host, sourcePort(port)), 5000);
			out = socket.getOutputStream();
			if (handshake(socket.getInputStream())) {
				return opened();
			}
		} catch (IOException e) {
			error = e.toString();
		}
		// Only reached on failure, so no socket is left open.
		closeQuietly(socket);
		return failed(error);
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Sends the metadata text to the server on its own thread, while connected.
	 */
	public void setMetadata(String path, String title, String artist) {
		// Example: "_song_ - _artist_" with title "Title" and artist "Artist" gives "Title -
		// Artist".
		final String text = metadataFormat.replace("_song_", title).replace("_artist_", artist);
		if (connected) {
			// Runs on its own thread, so the network call never blocks the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						sendMetadata(text);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Writes encoded bytes. An I/O failure closes the stream and reports the lost connection.
	 */
	public void write(byte[] data, int length) {
		try {
			out.write(data, 0, length);
		} catch (IOException e) {
			// true marks the connection as lost, not closed on request.
			close(true);
		}
	}

	public void disconnect() {
		close(false);
	}

	protected int sourcePort(int port) {
		return port;
	}

	/**
	 * Sends the opening request; false when the server refuses the password.
	 */
	protected boolean handshake(InputStream in) throws IOException {
		return true;
	}

	/**
	 * Tells the server the new metadata text. A file has nobody to tell.
	 */
	protected void sendMetadata(String text) throws IOException {
	}

	/**
	 * fresh is set before connected, so the encoder never sees a connected stream without it.
	 */
	protected boolean opened() {
		fresh = true;
		connected = true;
		if (callback != null) {
			callback.onConnected();
		}
		return true;
	}

	protected boolean failed(String message) {
		if (callback != null) {
			callback.onError(message);
		}
		return false;
	}

	/**
	 * Closes once, whichever thread comes first.
	 */
	synchronized void close(boolean lost) {
		// A failed write and a disconnect can race. The lock and this check let only the first one
		// close and report.
		if (connected) {
			connected = false;
			// Closing a socket's output stream also closes the socket.
			closeQuietly(out);
			if (callback != null) {
				callback.onDisconnected(lost);
			}
		}
	}

	protected void send(String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The content type of PlaybackState.format and every entry of headers, one line each.
	 */
	protected String headerLines() {
		// OGG gives application/ogg; MP3 and every other format give audio/mpeg.
		StringBuilder lines = new StringBuilder("Content-Type: "
				+ ("OGG".equals(PlaybackState.format) ? "application/ogg" : "audio/mpeg") + "\r\n");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			lines.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
		}
		return lines.toString();
	}

	protected String authorization() {
		// NO_WRAP keeps the Base64 text on one header line.
		return "Basic " + Base64.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8),
				Base64.NO_WRAP);
	}

	/**
	 * A GET of query on host:port with Basic auth, on its own socket. Only the status line is read.
	 */
	protected void get(String query) throws IOException {
		// A new socket is used, so the audio connection is left untouched.
		Socket socket = new Socket(host, port);
		try {
			socket.getOutputStream().write(("GET " + query + " HTTP/1.0\r\nHost: " + host + ":" + port
					+ "\r\nAuthorization: " + authorization() + "\r\nUser-Agent: Mozilla\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			// The answer is read only to wait for the server, and it is ignored.
			readLine(socket.getInputStream());
		} finally {
			socket.close();
		}
	}

	protected static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		// Stops at '\n' or end of stream and drops '\r'. Each byte becomes one char, so an
		// immediate end of stream gives "".
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
