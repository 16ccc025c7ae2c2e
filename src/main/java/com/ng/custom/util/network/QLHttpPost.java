/*
 * Sends a POST whose form body is built from the raw entity string or the parameter map, ignoring
 * the query string passed in by the base class. The entity's content type becomes the request
 * header, the body is written and its stream closed, and the reply is read through readReply.
 */
package com.ng.custom.util.network;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * POST请求(表单)
 */
public class QLHttpPost extends QLHttpUtil {

	public QLHttpPost(Context context) {
		super(context);
	}

	/**
	 * 请求体
	 */
	protected HttpEntity createHttpEntity() {
		try {
			// The raw string takes precedence over the map; setEntity clears whichever of the two
			// was not set.
			if (entityText != null) {
				StringEntity entity = new StringEntity(entityText, charset);
				entity.setContentType("application/x-www-form-urlencoded");
				return entity;
			}
			if (params != null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (String key : params.keySet()) {
					Object value = params.get(key);
					// Entries with null values are left out of the form.
					if (value != null) {
						pairs.add(new BasicNameValuePair(key, value.toString()));
					}
				}
				return new UrlEncodedFormEntity(pairs, charset);
			}
		} catch (UnsupportedEncodingException e) {
		}
		// With neither source set, or an unsupported charset, there is no entity and the request
		// goes out without a body.
		return null;
	}

	@Override
	protected String connect(String query) throws IOException {
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("POST");
			HttpEntity entity = createHttpEntity();
			if (entity != null) {
				conn.setDoOutput(true);
				if (entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				// The body has to be fully written and the stream closed before readReply asks for
				// the response code.
				OutputStream out = conn.getOutputStream();
				try {
					entity.writeTo(out);
				} finally {
					out.close();
				}
			}
			return readReply(conn);
		} finally {
			conn.disconnect();
		}
	}
}
