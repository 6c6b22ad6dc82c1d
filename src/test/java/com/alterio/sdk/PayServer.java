/*
 * Runs a local HTTP server on port 8082 that queues each request's path and body and answers every
 * request with status 200 and the current reply. Tests read the queued requests with nextRequest,
 * which splits the body into form fields. await runs the Robolectric main looper so that callbacks
 * posted there run while the test waits. close stops the server, so using it in try-with-resources
 * frees the port for the next test.
 */
package com.alterio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The game's pay server, on this machine at the sandbox port: records each POST, answers with the reply set. */
public class PayServer implements AutoCloseable {
	/**
	 * The handler thread reads this on every request while a test may change it, so it is
	 * volatile.
	 */
	public volatile String reply;
	private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
	private final HttpServer server;

	public PayServer(String reply) throws IOException {
		this.reply = reply;
		// The port is fixed, so two open instances cannot both bind it.
		server = HttpServer.create(new InetSocketAddress("localhost", 8082), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(new String[] {exchange.getRequestURI().getPath(), body});
			byte[] out = this.reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
	}

	/** The next request's form fields, with its path under "path". */
	public Map<String, String> nextRequest() throws InterruptedException {
		// Returns requests in arrival order and waits up to ten seconds for the next one.
		String[] request = requests.poll(10, TimeUnit.SECONDS);
		if (request == null) {
			throw new AssertionError("no request reached the pay server");
		}
		Map<String, String> fields = new HashMap<>();
		fields.put("path", request[0]);
		// Body "a=1&b=two" gives a=1 and b=two, with values left URL-encoded. A pair without '='
		// gives indexOf -1, and substring then throws.
		for (String pair : request[1].split("&")) {
			int eq = pair.indexOf('=');
			fields.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return fields;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms sleep make the ten-second limit.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Runs the tasks queued on the main looper so that callbacks delivered there can
			// change the condition.
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	@Override
	public void close() {
		// Stops at once, with no grace period for exchanges still open.
		server.stop(0);
	}
}
