/*
 * Collects GET query parameters in insertion order and renders them as key=value pairs joined by
 * '&', with each side URL-encoded in UTF-8.
 */
package com.galbevel.android.rtchatsdk.net;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a GET request
 */
public class RequestParams {

	/**
	 * Putting an existing key again replaces its value but keeps its first position in the query.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * @return the URL-encoded query, without the leading '?'
	 */
	@Override
	public String toString() {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// URLEncoder uses form encoding, so a space becomes '+': for example, key roomId with
			// value room 7 renders as roomId=room+7.
			query.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return query.toString();
	}
}
