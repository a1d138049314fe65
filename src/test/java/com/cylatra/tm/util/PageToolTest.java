/*
 * Tests PageTool's GET and POST helpers against an HTTP server started on the loopback address
 * before each test and stopped after it. The server answers /page with a fixed HTML snippet, and
 * answers /post by echoing the request method, Content-Type and body. Any other path gets a 404.
 */
package com.cylatra.tm.util;

import static org.junit.Assert.assertEquals;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PageToolTest {

	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which the base URL reads back once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/page", ex -> reply(ex, 200, "<html>\n<div id=\"news\">\n第一行\n第二行\n</div>\n</html>"));
		server.createContext("/post", ex -> {
			InputStream in = ex.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			reply(ex, 200, ex.getRequestMethod() + "\n" + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
		});
		// The root context catches every path that no longer context matches, so /nothing gets the
		// 404.
		server.createContext("/", ex -> reply(ex, 404, "none"));
		server.start();
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static void reply(HttpExchange ex, int code, String text) throws java.io.IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		// The length is counted in bytes, not characters, since each Chinese character here takes
		// three bytes in UTF-8.
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	@Test
	public void getsWholePageAndTheLinesBetweenTags() throws Exception {
		// getPage is expected to end every line with a newline, including the last one, which the
		// server sent without one.
		assertEquals("<html>\n<div id=\"news\">\n第一行\n第二行\n</div>\n</html>\n", PageTool.getPage(base + "/page"));
		assertEquals("第一行\n第二行\n", PageTool.getPage(base + "/page", "<div id=\"news\">", "</div>"));
		// When the start tag is not in the page, the result is empty.
		assertEquals("", PageTool.getPage(base + "/page", "<table>", "</div>"));
	}

	@Test
	public void postsTheFormQuery() throws Exception {
		// The query is posted already percent-encoded and is expected to arrive unchanged, with
		// the form content type.
		assertEquals("POST\napplication/x-www-form-urlencoded\nq=%E5%9C%9F%E8%B1%AA&n=2",
				PageTool.postPage(base + "/post", "q=%E5%9C%9F%E8%B1%AA&n=2"));
	}

	@Test(expected = FileNotFoundException.class)
	public void missingPageThrows() throws Exception {
		PageTool.getPage(base + "/nothing");
	}
}
