/*
 * Runs each HTTP GET on a new background thread and reports the outcome on the main looper through
 * an AsyncHttpResponseHandler. get appends the encoded params after '?' and applies the shared
 * timeout to both connecting and reading. It reads the body from the input or the error stream,
 * then posts one callback: onSuccess for 2xx, onFailure for any other status, onNetErrorResponse
 * for an IOException.
 */
package com.galbevel.android.rtchatsdk.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET on a background thread, answering on the main looper
 */
public class AsyncHttpClient {

	/**
	 * Used for both the connect and the read timeout, so a server that accepts but stays silent
	 * can hold a request for up to about twice this value.
	 */
	private int timeout = 10000;

	/** Connect and read timeout, in milliseconds */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		// The handler is bound to the main looper, not the caller's thread, so callbacks run on
		// the main thread whichever thread calls get.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int status;
				final String content;
				try {
					// The query is always appended, so a RequestParams with no entries still
					// leaves a trailing '?' on the URL.
					HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + params).openConnection();
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					status = connection.getResponseCode();
					// Statuses of 400 and above carry their body on the error stream, which can be
					// null; in that case the content becomes an empty string.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					content = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
					connection.disconnect();
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onNetErrorResponse(e, e.getMessage());
						}
					});
					// Returning here keeps the error path from also posting the status callback
					// below.
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only 2xx counts as success; for example, 304 or 500 goes to onFailure
						// with the body text as content.
						if (status >= 200 && status < 300) {
							handler.onSuccess(status, content);
						} else {
							handler.onFailure(new IOException("HTTP " + status), content);
						}
					}
				});
			}
		}).start();
	}
}
