/*
 * Runs a local HTTP server that each test builds and must stop afterwards. It listens on a free
 * port, records the method and uri plus the body of every request in parallel lists, and answers
 * from a uri-keyed map with the current status. waitFor polls a condition while letting callbacks
 * posted to the Robolectric main looper run.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A local server for the tests: answers by request uri, records what it got, and points Config at itself. */
final class TestServer {
	final HttpServer http;
	final List<String> requests = new CopyOnWriteArrayList<>();
	final List<String> bodies = new CopyOnWriteArrayList<>();
	final Map<String, byte[]> answers = new ConcurrentHashMap<>();
	/**
	 * The server thread reads status while tests change it, hence volatile; requests and bodies
	 * are appended on that thread too, so they use thread-safe lists.
	 */
	volatile int status = 200;

	TestServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", ex -> {
			String uri = ex.getRequestURI().toString();
			requests.add(ex.getRequestMethod() + " " + uri);
			bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] out = answers.getOrDefault(uri, new byte[0]);
			// An unknown uri or an empty answer gets length -1, which sends the headers with no
			// body.
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		http.start();
		// Port 0 asked the system for any free port; the real one is read back here so the app
		// code reaches this server.
		Config.SERVER_URL = "http://localhost:" + http.getAddress().getPort();
	}

	void answer(String uri, String body) {
		answers.put(uri, body.getBytes(StandardCharsets.UTF_8));
	}

	void stop() {
		http.stop(0);
	}

	/** Runs the main looper and waits (bounded) until cond holds. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// At most 250 rounds of 20 ms, about five seconds, each first running pending main-looper
		// work.
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}
}
