/*
 * Builds POST request data in two forms. encodeParams produces the same URL-encoded string as the
 * GET class, and createHttpEntity wraps the parameters in a form entity for the request body. Both
 * skip null values, and both add a portalId from Public.portalId when the caller's parameters lack
 * one.
 */
package com.ng.custom.util.network;

import android.content.Context;
import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import smc.ng.data.Public;

/**
 * 
 * POST请求的服务端请求方法
 *
 */
public class SMCHttpPost extends QLHttpPost{
	/**当前类名称*/
	private final String tag = SMCHttpPost.class.getSimpleName();
	

	public SMCHttpPost(Context context) {
		super(context);
	}

	@Override
	protected String encodeParams(Map<String, ? extends Object> params) throws UnsupportedEncodingException {
		String str = "";
		if (params != null && !params.isEmpty()) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				QLLog.i(tag, getLogName() + "key=value : " + key + "=" + value);
				if (value != null) {
					// The values are percent-encoded here by hand, and each pair ends with "&" so
					// the pairs can be joined by simple concatenation.
					str += key + "=" + URLEncoder.encode(value.toString(), this.charset) + "&";
				} else {
					QLLog.i(tag, getLogName() + "value=null");
				}
			}
		}
		// 判断是否有portalId，若无设置默认值
		if (str.indexOf("portalId") == -1) {
			// This test is a substring match on the whole encoded string, whereas createHttpEntity
			// compares exact key names.
			str += "portalId=" + Public.portalId + "&";
		}
		// Removes the last "&" so the string ends on a value.
		if (!TextUtils.isEmpty(str) && str.substring(str.length() - 1, str.length()).equals("&")) {
			str = str.substring(0, str.length() - 1);
		}
		QLLog.i(tag, getLogName() + "实体重置后 : " + str);
		return str;
	}

	@Override
	protected HttpEntity createHttpEntity() {
		UrlEncodedFormEntity entity = null;
		QLLog.i(tag, getLogName() + "getHttpEntity ====> ");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Set from the key alone, so a portalId key with a null value still suppresses the
		// default, yet it is skipped below and the entity then carries no portalId.
		boolean hasPortalId = false;
		if (params != null && !params.isEmpty()) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				QLLog.i(tag, getLogName() + "key=value : " + key + "=" + value);
				// 判断是否有portalId
				if ("portalId".equals(key)) {
					hasPortalId = true;
				}
				if (value != null) {
					pairs.add(new BasicNameValuePair(key, value.toString()));
				} else {
					QLLog.i(tag, getLogName() + "value=null");
				}
			}

		}
		// 判断是否有portalId，若无设置默认值
		if (!hasPortalId) {
			pairs.add(new BasicNameValuePair("portalId", "" + Public.portalId));
		}
		try {
			// UrlEncodedFormEntity does the encoding itself, so the pairs hold raw values, unlike
			// encodeParams. If the charset is unsupported, the exception is swallowed and null is
			// returned.
			entity = new UrlEncodedFormEntity(pairs, this.charset);
		} catch (UnsupportedEncodingException e) {
		}
		return entity;
	}

	@Override
	public void onCallBack(QLHttpReply reply, QLHttpResult result) {
		super.onCallBack(reply, result);
	}
}
