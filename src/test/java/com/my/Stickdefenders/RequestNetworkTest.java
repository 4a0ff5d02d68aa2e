/*
 * Tests RequestNetwork end to end against real sockets. One test uses a local HttpServer that
 * echoes the request method as the body and sets a Kind header; the other targets a port with
 * nothing listening. The listener adds one line per callback to calls. waitFor runs the main
 * looper until that line appears, because results arrive through runOnUiThread.
 */
package com.my.Stickdefenders;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestNetworkTest {
	
	private final List<String> calls = new ArrayList<>();
	
	private final RequestNetwork.RequestListener listener = new RequestNetwork.RequestListener() {
		@Override
		public void onResponse(String tag, String response, HashMap<String, Object> responseHeaders) {
			calls.add(tag + " " + response + " " + responseHeaders.get("Kind"));
		}
		
		@Override
		public void onErrorResponse(String tag, String message) {
			calls.add(tag + " error " + message);
		}
	};
	
	@Test
	public void getIsAnsweredWithBodyAndHeadersOnTheMainThread() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress().getPort() reads back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Echoing the method makes the body prove that GET was actually sent, giving the line
			// "a GET plain".
			byte[] body = exchange.getRequestMethod().getBytes();
			exchange.getResponseHeaders().add("Kind", "plain");
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			new RequestNetwork(Robolectric.setupActivity(Activity.class)).startRequestNetwork("GET", "http://127.0.0.1:" + server.getAddress().getPort() + "/", "a", listener);
			MainActivityTest.waitFor(() -> !calls.isEmpty());
			assertEquals("a GET plain", calls.get(0));
		} finally {
			// Stopped in finally so the port and server thread are released even when an assertion
			// fails.
			server.stop(0);
		}
	}
	
	@Test
	public void aFailedRequestGivesTheErrorMessage() throws Exception {
		// Nothing is expected to listen on loopback port 1, so the connection fails and the
		// exception message is compared exactly.
		new RequestNetwork(Robolectric.setupActivity(Activity.class)).startRequestNetwork("GET", "http://127.0.0.1:1/", "a", listener);
		MainActivityTest.waitFor(() -> !calls.isEmpty());
		assertEquals("a error Connection refused", calls.get(0));
	}
}
