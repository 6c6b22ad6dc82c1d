/*
 * Runs one form-encoded POST on AsyncTask's worker thread. Set uri and postData first, then call
 * execute; the reply body comes back as a UTF-8 string.
 */
package com.alterio.sdk.gpPayUtil;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** An HTTP POST of form data; execute().get() gives the reply body. */
public class PostAsync extends AsyncTask<Void, Void, String> {

	private String uri = null;
	private String postData = null;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// postData is written as given, so callers must URL-encode its fields.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(postData.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws for HTTP statuses of 400 and above, so such a reply ends in
			// the catch below.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				return body.toString(StandardCharsets.UTF_8.name());
			}
		} catch (Exception e) {
			// Rethrown unchecked, so get() on the task throws an ExecutionException wrapping it.
			throw new RuntimeException(e);
		}
	}
}
