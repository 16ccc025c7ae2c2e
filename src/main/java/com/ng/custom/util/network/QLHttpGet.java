/*
 * Sends a GET by appending the encoded query to the configured URL and returns the 2xx body
 * through readReply.
 */
package com.ng.custom.util.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * GET请求
 */
public class QLHttpGet extends QLHttpUtil {

	public QLHttpGet(Context context) {
		super(context);
	}

	@Override
	protected String connect(String query) throws IOException {
		String requestUrl = url;
		if (!TextUtils.isEmpty(query)) {
			// Examples: "a?b=1" with "k=v" becomes "a?b=1&k=v", "a" becomes "a?k=v", and a URL
			// already ending in ? or & takes the query directly.
			if (requestUrl.endsWith("?") || requestUrl.endsWith("&")) {
				requestUrl += query;
			} else {
				requestUrl += (requestUrl.contains("?") ? "&" : "?") + query;
			}
		}
		HttpURLConnection conn = openConnection(requestUrl);
		try {
			conn.setRequestMethod("GET");
			return readReply(conn);
		} finally {
			conn.disconnect();
		}
	}
}
