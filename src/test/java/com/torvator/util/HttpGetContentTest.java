/*
 * Tests HttpGetContent against a JDK HttpServer on loopback that records each request's method,
 * URI and body in last. The server answers "ok", an image file at /image, or a 404 at /missing.
 * The cases cover query building in getUri, GET parameters in the URL versus POST parameters in
 * the body, the exception on a non-200 reply, bitmap decoding, and routing through a proxy set in
 * the Properties from getPropertis. A fresh server is started before each test and stopped after
 * it.
 */
package com.torvator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpGetContentTest {
	/**
	 * The name holds Japanese text and a space, so the encoded form shows UTF-8 percent-escapes
	 * and a plus sign for the space.
	 */
	private static final List<NameValuePair> PARAMS = Arrays.<NameValuePair>asList(
			new BasicNameValuePair("name", "ミラクル シュート"), new BasicNameValuePair("score", "10"));
	private HttpServer server;
	private String base;
	/** The method, request URI and body of the last request. */
	private volatile String last;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The body is read in full before replying so that POST parameters reach last. A GET
			// leaves an empty string after the trailing space.
			byte[] request = exchange.getRequestBody().readAllBytes();
			last = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(request, StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/image") ? Files.readAllBytes(Paths.get("stubs/adserver/files/images/banner.png"))
					: "ok".getBytes(StandardCharsets.UTF_8);
			// Only /missing gets a 404; every other path answers 200.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getUriJoinsParametersWithQuestionMarkOrAmpersand() {
		// With a null encoding the parameters still come out UTF-8 encoded, joined after a ?
		// because the URL has no query yet.
		assertEquals("http://h/p?name=%E3%83%9F%E3%83%A9%E3%82%AF%E3%83%AB+%E3%82%B7%E3%83%A5%E3%83%BC%E3%83%88&score=10",
				HttpGetContent.getUri("http://h/p", PARAMS, null));
		// A URL that already has a query gets & before the added parameters.
		assertEquals("http://h/p?a=1&score=10", HttpGetContent.getUri("http://h/p?a=1", PARAMS.subList(1, 2), "UTF-8"));
		// An empty list leaves the URL unchanged, with no trailing ?.
		assertEquals("http://h/p", HttpGetContent.getUri("http://h/p", Collections.<NameValuePair>emptyList(), null));
	}

	@Test
	public void getSendsParametersInTheUrlAndPostInTheBody() throws Exception {
		assertEquals("ok", HttpGetContent.getHttpString(base + "/page", PARAMS.subList(1, 2), null));
		// The trailing space in the expected string is the empty GET body.
		assertEquals("GET /page?score=10 ", last);

		// A null GET list together with a POST list sends a POST, with the parameters form-encoded
		// in the body.
		HttpGetContent.getHttpByteArray(base + "/form", null, PARAMS);
		assertEquals("POST /form name=%E3%83%9F%E3%83%A9%E3%82%AF%E3%83%AB+%E3%82%B7%E3%83%A5%E3%83%BC%E3%83%88&score=10", last);
	}

	@Test
	public void replyOtherThan200ThrowsFileNotFound() throws Exception {
		try {
			HttpGetContent.getHttpInputStream(base + "/missing", null, null);
			fail();
		} catch (FileNotFoundException e) {
			// A non-200 reply surfaces as FileNotFoundException, so the status code can only be
			// read from the message.
			assertTrue(e.getMessage(), e.getMessage().contains("HTTPステータス:404"));
		}
	}

	@Test
	public void getHttpBitmapDecodesTheImage() throws Exception {
		Bitmap bitmap = HttpGetContent.getHttpBitmap(base + "/image", null, null);
		// The expected width and corner color match the banner.png that the server returns for
		// /image.
		assertEquals(320, bitmap.getWidth());
		assertEquals(0xFFFF8800, bitmap.getPixel(0, 0));
	}

	@Test
	public void proxyOfThePropertiesCarriesTheRequest() throws Exception {
		// The Properties from getPropertis are changed in place and then passed to the
		// four-argument getHttpString.
		Properties properties = HttpGetContent.getPropertis();
		properties.setProperty("http.proxy.host", "127.0.0.1");
		properties.setProperty("http.proxy.port", String.valueOf(server.getAddress().getPort()));
		// The URL's host is never contacted: the request goes to the proxy, which sees the
		// absolute URI in the request line, as last shows.
		assertEquals("ok", HttpGetContent.getHttpString("http://game.example/rank", null, null, properties));
		assertEquals("GET http://game.example/rank ", last);
	}
}
