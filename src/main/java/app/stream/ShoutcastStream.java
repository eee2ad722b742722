/*
 * Connects as a Shoutcast v1 source on the base socket, sending a password line and then the
 * headers.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Shoutcast v1 source: the password line on port + 1, "OK2", the icy headers, then the encoded
 * bytes.
 */
public class ShoutcastStream extends RadioStream {

	@Override
	protected int sourcePort(int port) {
		// Example: server port 8000 gives source port 8001.
		return port + 1;
	}

	@Override
	protected boolean handshake(InputStream in) throws IOException {
		send(password + "\r\n");
		// Any other answer returns false, which connect reports as "1", a refused password.
		if (!readLine(in).startsWith("OK2")) {
			return false;
		}
		send(headerLines() + "\r\n");
		return true;
	}

	@Override
	protected void sendMetadata(String text) throws IOException {
		get("/admin.cgi?pass=" + URLEncoder.encode(password, "UTF-8") + "&mode=updinfo&song="
				+ URLEncoder.encode(text, "ISO-8859-1"));
	}
}
