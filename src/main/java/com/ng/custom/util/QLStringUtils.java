/*
 * String helpers for adding URL query parameters, formatting durations and checking mobile
 * numbers.
 */
package com.ng.custom.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 字符串工具
 */
public class QLStringUtils {

	/**
	 * 给url添加参数 key=value
	 */
	public static String addParamToUrl(String url, String key, Object value) {
		String text = value == null ? "" : value.toString();
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String param = key + "=" + text;
		if (url == null) {
			return "?" + param;
		}
		// For example, "a?x=1" with key y and value "b c" gives "a?x=1&y=b+c", since URLEncoder
		// writes a space as "+"; a null value is sent as an empty string.
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + param;
		}
		return url + (url.contains("?") ? "&" : "?") + param;
	}

	/**
	 * 毫秒转为 mm:ss，超过一小时为 HH:mm:ss
	 */
	public static String generateTime(long time) {
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		// Hours are not wrapped at 24; 3725000 ms gives 01:02:05.
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && phoneNumber.matches("^1\\d{10}$");
	}
}
