// Stand-in for the effect sites: pacdv.com's category pages and the Freesound search API, over the
// mp3 files of one folder. Start by hand: java stubs/java/stubs/EffectsSiteServer.java [folder] [port]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * Serves on 127.0.0.1: /sounds/<category>.html lists every mp3 as a link with its time,
 * /search/text/?query=.. answers in Freesound's JSON with the mp3s whose names hold the query,
 * /files/<name>.mp3 serves the file.
 */
public final class EffectsSiteServer {

	/** MPEG-1 Layer III bit rates in kbit/s, by the header's index. */
	public static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

	public final File folder;
	public final HttpServer server;
	/** Base address, e.g. http://127.0.0.1:40123: the Freesound setting and the pages' host. */
	public final String address;

	public EffectsSiteServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Play time in seconds, from the size and the first frame's bit rate. */
	public static double seconds(File file) throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		return data.length * 8.0 / (KBPS[(data[2] >> 4) & 15] * 1000);
	}

	public void handle(HttpExchange exchange) throws IOException {
		// No token is checked here, whereas Freesound's API refuses search requests that lack one.
		String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
		byte[] body;
		String type = "text/html";
		File file = new File(folder, new File(path).getName());
		if (path.startsWith("/files/") && !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		} else if (path.startsWith("/files/")) {
			body = Files.readAllBytes(file.toPath());
			type = "audio/mpeg";
		} else {
			// The category named in a /sounds/ path is never read, so every category page lists
			// the same files, unlike the real site's separate categories.
			String text = query == null ? "" : query.replaceAll("^(.*&)?query=([^&]*).*$|.*", "$2").toLowerCase();
			String[] names = folder.list();
			Arrays.sort(names);
			StringBuilder out = new StringBuilder();
			int count = 0;
			for (String name : names) {
				String title = name.replaceAll("\\.mp3$", "");
				if (title.equals(name) || !title.toLowerCase().contains(text)) {
					continue;
				}
				// Freesound reports each sound's stored duration; here it is estimated from file
				// size and the first frame's bit rate.
				double time = seconds(new File(folder, name));
				String link = address + "/files/" + name;
				if (path.startsWith("/search/")) {
					out.append(count > 0 ? "," : "").append(String.format(Locale.ROOT,
							"{\"name\":\"%s\",\"duration\":%.3f,\"previews\":{\"preview-hq-mp3\":\"%s\"}}", title, time, link));
				} else {
					out.append(String.format("<li><a href=\"%s\">%s</a> (%d:%02d)</li>\n", link, title, (int) time / 60, (int) time % 60));
				}
				count++;
			}
			if (path.startsWith("/search/")) {
				// All matches go in one page with no next or previous fields, whereas Freesound's
				// search splits its results into pages and links the neighbouring ones.
				body = ("{\"count\":" + count + ",\"results\":[" + out + "]}").getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			} else {
				body = ("<html><body><ul>\n" + out + "</ul></body></html>").getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		EffectsSiteServer site = new EffectsSiteServer(new File(args.length > 0 ? args[0] : "src/main/res/raw"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Effect sites at " + site.address + " (pages /sounds/<category>.html, search /search/text/?query=..)");
	}
}
