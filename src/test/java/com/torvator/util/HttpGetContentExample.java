/*
 * Example that starts a JDK HttpServer on a free loopback port, answers each request by echoing
 * its URI after a UTF-8 greeting, and fetches /hello with two GET parameters through
 * HttpGetContent.getHttpString, printing the page.
 */
package com.torvator.util;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fetches a page as a string with GET parameters from a server on loopback:
 * mvn test -Dtest=HttpGetContentExample
 */
@RunWith(RobolectricTestRunner.class)
public class HttpGetContentExample {

	@Test
	public void run() throws Exception {
		// Port 0 asks the OS for a free port, which is read back through getAddress() when
		// building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("こんにちは, you asked for " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			// The content length is the byte length of the UTF-8 body, not its character count,
			// because the greeting contains multibyte characters.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
			// The third argument is null; as HttpGetContentTest shows, a null encoding still gives
			// UTF-8 percent-encoding.
			String page = HttpGetContent.getHttpString(url,
					Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "ミラクル"), new BasicNameValuePair("score", "100")), null);
			System.out.println(page);
		} finally {
			// stop(0) in the finally block shuts the server down at once, even when the fetch
			// throws.
			server.stop(0);
		}
	}
}
