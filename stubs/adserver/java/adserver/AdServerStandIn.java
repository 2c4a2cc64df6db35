// Stand-in for the ad server (dist.ad-stir.com and its images), which can't be reached here: a loopback
// HTTP server that serves the files of a folder by request path (/ad is the ad's JSON). It is set as the
// JVM's http proxy (http.proxyHost / http.proxyPort), so the code's fixed ad server URLs reach it.
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServerStandIn {
	/** The request URIs in the order they came. */
	public final List<URI> requests = new CopyOnWriteArrayList<URI>();
	private final HttpServer server;

	/** Serves the files under root and sets this server as the JVM's http proxy. */
	public AdServerStandIn(Path folder) throws IOException {
		final Path root = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI());
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Stops the server and clears the proxy settings. */
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
