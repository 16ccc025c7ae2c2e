/*
 * Encodes GET request parameters into a URL query string for the parent request class. It appends
 * a portalId taken from Public.portalId when the caller's parameters lack one.
 */
package com.ng.custom.util.network;

import android.content.Context;
import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import smc.ng.data.Public;

/**
 * GET请求
 */
public class SMCHttpGet extends QLHttpGet {
	/**当前类名称*/
	private final String tag = SMCHttpGet.class.getSimpleName();

	public SMCHttpGet(Context context) {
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
					// Each non-null value is encoded with the request charset and followed by "&".
					// Null values are skipped, so their keys never appear in the query.
					str += key + "=" + URLEncoder.encode(value.toString(), this.charset) + "&";
				} else {
					QLLog.i(tag, getLogName() + "value=null");
				}
			}
		}
		// 判断是否有portalId，若无设置默认值
		if (str.indexOf("portalId") == -1) {
			// The indexOf check matches the text anywhere in the string, including inside another
			// key or an encoded value.
			str += "portalId=" + Public.portalId + "&";
		}
		// Trims the trailing separator. For example, {a=1, b=null} becomes "a=1&portalId="
		// followed by the Public.portalId value, with no ending "&".
		if (!TextUtils.isEmpty(str) && str.substring(str.length() - 1, str.length()).equals("&")) {
			str = str.substring(0, str.length() - 1);
		}
		QLLog.i(tag, getLogName() + "实体重置后 : " + str);
		return str;
	}

	@Override
	public void onCallBack(QLHttpReply reply, QLHttpResult result) {
		super.onCallBack(reply, result);
	}

}
