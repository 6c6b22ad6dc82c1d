/*
 * Tests PostAsync against a local PayServer for a successful post and for a refused connection,
 * and checks UtilMD5 against known digests.
 */
package com.alterio.sdk.gpPayUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alterio.sdk.PayServer;
import com.alterio.sdk.util.UtilMD5;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostAsyncTest {

	private static PostAsync post(String uri, String data) {
		PostAsync postAsync = new PostAsync();
		postAsync.setUri(uri);
		postAsync.setPostData(data);
		return postAsync;
	}

	@Test
	public void postsTheFormAndGivesTheReplyBody() throws Exception {
		try (PayServer server = new PayServer("{\"result\":0}")) {
			// execute().get() blocks until the task finishes and returns the reply body.
			assertEquals("{\"result\":0}", post("http://localhost:8082/api/x", "a=1&b=two").execute().get());
			Map<String, String> request = server.nextRequest();
			assertEquals("/api/x", request.get("path"));
			assertEquals("1", request.get("a"));
			assertEquals("two", request.get("b"));
		}
		int closedPort;
		// Port 0 lets the OS choose a free port. Closing the socket leaves nothing listening
		// there, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The task's failure reaches the caller as an ExecutionException from get.
		assertThrows(ExecutionException.class, () -> post("http://localhost:" + closedPort + "/api/x", "a=1").execute().get());
	}

	@Test
	public void md5IsThirtyTwoLowercaseHexDigits() {
		// Standard MD5 digests, which check for lowercase hex and kept leading zeros.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UtilMD5.getMD5("abc"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", UtilMD5.getMD5("a"));
	}
}
