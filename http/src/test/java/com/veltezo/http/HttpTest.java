/*
 * Runs DoGet and DoPost against two servers started inside the test on loopback: one plain http,
 * and one https built from a PKCS12 keystore on the test classpath, both routed to the same
 * handler. The handler records the last exchange and its request body in static fields, then
 * answers with the reply, charset, status and delay each test sets beforehand; reset restores the
 * defaults before every test. Because those fields are shared static state, a test reads them only
 * after the call under test returns. It checks both what the server saw (method, URI, headers,
 * body) and what the client decoded.
 */
package com.veltezo.http;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpTest {
	static HttpServer server;
	static HttpsServer httpsServer;
	static String base;
	/**
	 * These fields are written by the server's handler thread and read by the test thread, hence
	 * volatile; last holds only the most recent exchange.
	 */
	static volatile HttpExchange last;
	static volatile byte[] body;
	static volatile int status;
	static volatile String reply;
	static volatile String charset;
	/**
	 * The number of milliseconds the handler sleeps before answering, used to force a client read
	 * timeout.
	 */
	static volatile int delay;

	static void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads the whole request body, byte by byte until -1, before replying.
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		body = bytes.toByteArray();
		last = ex;
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
		// The reply is encoded in the charset the test chose, and the Content-Type names that
		// charset, so the client must decode by the header. With the defaults, the one-character
		// reply goes out as GBK bytes.
		byte[] out = reply.getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset);
		// For HttpExchange, -1 means no body and 0 would mean chunked, so an empty reply is sent
		// with no body at all.
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the base url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", HttpTest::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(HttpTest.class.getResourceAsStream("/test.p12"), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// The server context gets only key managers, so the server presents its own certificate;
		// null trust managers and random source select the defaults.
		ctx.init(kmf.getKeyManagers(), null, null);
		httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(ctx));
		httpsServer.createContext("/", HttpTest::handle);
		httpsServer.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		httpsServer.stop(0);
	}

	@Before
	public void reset() {
		// The defaults for each test are status 200, a one-character reply sent in GBK, and no
		// delay.
		status = 200;
		reply = "好";
		charset = "GBK";
		delay = 0;
	}

	/**
	 * Takes the varargs as key, value, key, value. LinkedHashMap keeps insertion order, so query
	 * strings come out in a fixed order. An odd count throws ArrayIndexOutOfBoundsException.
	 */
	static Map<String, String> map(String... kv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	String received() throws Exception {
		// Request bodies are decoded as UTF-8 here; the GBK case decodes body itself.
		return new String(body, "UTF-8");
	}

	@Test
	public void doGet() throws Exception {
		Map<String, Object> logMap = new HashMap<String, Object>();
		String url = base + "/get?q=1";
		// The url already has ?q=1, so the params are joined with '&' and a space becomes '+'. The
		// expected URI holds the UTF-8 bytes of '中' although "GBK" is passed. The reply, sent in
		// GBK, is decoded through its Content-Type.
		assertEquals("好", new DoGet().doGet(false, url, map("X-A", "1"), map("a", "x y", "b", "中"), "GBK", logMap, 1000, 1000));
		assertEquals("GET", last.getRequestMethod());
		assertEquals("/get?q=1&a=x+y&b=%E4%B8%AD", last.getRequestURI().toString());
		assertEquals("1", last.getRequestHeaders().getFirst("X-A"));
		// doGet fills logMap with the url as given under "old_url:", the final url, the request
		// and response times, and the decoded response.
		assertEquals(url, logMap.get("old_url:"));
		assertEquals(base + last.getRequestURI(), logMap.get("url").toString());
		assertTrue(logMap.get("happendate") instanceof Date && logMap.get("responsedate") instanceof Date);
		assertEquals("好", logMap.get("response"));

		// A 404 makes the one-argument doGet return null rather than throw. An empty url throws
		// with the message checked below, trailing space included.
		status = 404;
		assertNull(new DoGet().doGet(base + "/missing"));
		try {
			new DoGet().doGet("");
			fail();
		} catch (RuntimeException e) {
			assertEquals("url is empty ", e.getMessage());
		}
	}

	@Test
	public void oriGet() throws Exception {
		// A url ending in '?' gets the query appended directly, one that already has a query gets
		// '&', and null params leave the url untouched.
		assertEquals("好", new DoGet().oriGet(base + "/ori?", map("X-A", "1"), map("a", "x y", "b", "中"), "UTF-8"));
		assertEquals("GET", last.getRequestMethod());
		assertEquals("/ori?a=x+y&b=%E4%B8%AD", last.getRequestURI().toString());
		assertEquals("1", last.getRequestHeaders().getFirst("X-A"));
		new DoGet().oriGet(base + "/ori?k=v", null, map("a", "1"), "UTF-8");
		assertEquals("/ori?k=v&a=1", last.getRequestURI().toString());
		new DoGet().oriGet(base + "/ori", null, null, "UTF-8");
		assertEquals("/ori", last.getRequestURI().toString());
	}

	@Test
	public void postJSON() throws Exception {
		// A 500 status still yields the body, so postJSON returns the error text instead of
		// throwing.
		status = 500;
		reply = "错";
		charset = "UTF-8";
		assertEquals("错", new DoPost().postJSON(false, base + "/json", map("a", "1"), map("X-A", "1"), "{\"k\":\"中\"}"));
		assertEquals("POST", last.getRequestMethod());
		assertEquals("/json?a=1", last.getRequestURI().toString());
		assertEquals("{\"k\":\"中\"}", received());
		assertEquals("application/json; charset=UTF-8", last.getRequestHeaders().getFirst("Content-type"));

		// An empty body with status 200 makes postJSON return a "httputils call fail:" message
		// carrying the status, not an empty string.
		reply = "";
		status = 200;
		assertEquals("httputils call fail:200", new DoPost().postJSON(false, base + "/json", "{}"));
	}

	@Test
	public void postToClosedPortThrowsLastError() throws Exception {
		// Binding port 0 and then closing the socket leaves a free port that nothing listens on,
		// so the connect is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Map<String, Object> logMap = new HashMap<String, Object>();
		try {
			new DoPost().postJSON(false, "http://127.0.0.1:" + port + "/", null, null, "{}", logMap);
			fail();
		} catch (RuntimeException e) {
			// The thrown message is the connect failure, and the same text is stored as the
			// response in logMap.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Connect to 127.0.0.1:" + port));
			assertEquals(e.getMessage(), logMap.get("response"));
		}
		// The limit -1 keeps trailing empty pieces, so 6 pieces mean the HttpHostConnectException
		// cause line appears exactly 5 times in errormsg.
		String[] errors = logMap.get("errormsg").toString().split("\n\tcause by org.apache.http.conn.HttpHostConnectException", -1);
		assertEquals(6, errors.length);
		try {
			new DoPost().postJSON(false, "http://127.0.0.1:" + port + "/", null, map("X-A", "1"), map("a", "1"), null, 1000, 1000);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Connect to 127.0.0.1:" + port));
		}
	}

	@Test
	public void postForm() throws Exception {
		charset = "UTF-8";
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("a", 1);
		values.put("b", "x y");
		// A value map with an empty header map is sent as a form body, a=1&b=x+y, with Connection:
		// Close and a UTF-8 form Content-type.
		assertEquals("好", new DoPost().postJSON(false, base + "/form", null, new HashMap<String, String>(), values, null, 1000, 1000));
		assertEquals("a=1&b=x+y", received());
		assertEquals("Close", last.getRequestHeaders().getFirst("Connection"));
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", last.getRequestHeaders().getFirst("Content-type"));
		new DoPost().postJSON(false, base + "/form", null, map("X-A", "1"), values, null, 1000, 1000);
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", last.getRequestHeaders().getFirst("Content-type"));
		assertEquals("1", last.getRequestHeaders().getFirst("X-A"));

		// A JSON Content-type among the given headers switches the same values to a JSON body.
		new DoPost().postJSON(false, base + "/form", null, map("Content-type", "application/json; charset=UTF-8"), values, null, 1000, 1000);
		assertEquals("{\"a\":1,\"b\":\"x y\"}", received());
	}

	@Test
	public void postOverUrlConnection() throws Exception {
		charset = "UTF-8";
		// This overload takes protocol and provider names; over this plain http url it still posts
		// the JSON and the X-A header.
		assertEquals("好", new DoPost().postJSON(base + "/conn", "TLS", "SunJSSE", "{\"k\":\"中\"}", map("X-A", "1"), null));
		assertEquals("POST", last.getRequestMethod());
		assertEquals("{\"k\":\"中\"}", received());
		assertEquals("1", last.getRequestHeaders().getFirst("X-A"));
		// The handler sleeps 1000 ms against the 200 ms timeout passed in, so the call ends in
		// SocketTimeoutException instead of a response.
		delay = 1000;
		try {
			new DoPost().postJSON(base + "/conn", "TLS", "SunJSSE", "{}", null, null, 1000, 200);
			fail();
		} catch (SocketTimeoutException e) {
		}

		delay = 0;
		charset = "GBK";
		// sendPost drops the line break: the reply "好\n好" comes back as "好好", both as the result
		// and in logMap.
		reply = "好\n好";
		Map<String, Object> logMap = new HashMap<String, Object>();
		assertEquals("好好", new DoPost().sendPost(base + "/send", "中", 1000, 1000, "GBK", map("X-A", "1"), logMap));
		assertEquals("POST", last.getRequestMethod());
		// The request body is checked as GBK, the charset argument given to sendPost.
		assertEquals("中", new String(body, "GBK"));
		assertEquals("好好", logMap.get("response"));
	}

	@Test
	public void https() throws Exception {
		charset = "UTF-8";
		String url = "https://127.0.0.1:" + httpsServer.getAddress().getPort() + "/s";
		// DoGet reaches the https server that presents the keystore's certificate, and the
		// single-entry map arrives as the query a=1.
		assertEquals("好", new DoGet().doGet(url, Collections.singletonMap("a", "1")));
		assertEquals("/s?a=1", last.getRequestURI().toString());
		assertEquals("好", new DoPost().postJSON(url, "TLS", "SunJSSE", "{}", null, null));
		assertEquals("{}", received());
	}
}
