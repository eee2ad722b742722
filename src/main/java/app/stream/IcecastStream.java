/*
 * Connects as an Icecast source by sending one PUT request on the base socket.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Icecast 2 source client: a PUT of the mount with Basic auth, then the encoded bytes.
 */
public class IcecastStream extends RadioStream {

	/**
	 * A 2xx status connects and 401 is a refused password. Any other answer throws.
	 */
	@Override
	protected boolean handshake(InputStream in) throws IOException {
		// A blank line ends the headers, and the encoded audio that write sends later follows as
		// the body.
		send("PUT " + path + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\nAuthorization: "
				+ authorization() + "\r\n" + headerLines() + "\r\n");
		String status = readLine(in);
		// "HTTP/1.1 200 OK" gives "200 OK".
		String code = status.substring(status.indexOf(' ') + 1);
		if (code.startsWith("2")) {
			return true;
		}
		if (code.startsWith("401")) {
			return false;
		}
		// The base connect catches this and reports the status line as the error text.
		throw new IOException(status);
	}

	@Override
	protected void sendMetadata(String text) throws IOException {
		get("/admin/metadata?mount=" + URLEncoder.encode(path, "UTF-8") + "&mode=updinfo&charset=UTF-8&song="
				+ URLEncoder.encode(text, "UTF-8"));
	}
}
