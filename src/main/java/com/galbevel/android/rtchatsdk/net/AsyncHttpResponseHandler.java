package com.galbevel.android.rtchatsdk.net;

/**
 * Callbacks of an AsyncHttpClient request, run on the main looper
 */
public class AsyncHttpResponseHandler {

	/** A 2xx answer */
	public void onSuccess(int statusCode, String content) {
	}

	/** An answer with another status */
	public void onFailure(Throwable error, String content) {
	}

	/** No answer: refused, unreachable or timed out */
	public void onNetErrorResponse(Throwable error, String content) {
	}
}
