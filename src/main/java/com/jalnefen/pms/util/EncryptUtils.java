/*
 * Decodes Base64 text into a UTF-8 string using android.util.Base64.
 */
package com.jalnefen.pms.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class EncryptUtils {

	/**
	 * Base64 解码为 UTF-8 文本；null 或不是 Base64 时返回原文
	 */
	public static String getBase64Decrypt(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName("UTF-8"));
		} catch (IllegalArgumentException e) {
			// Input that is not valid Base64 makes decode throw, so the text comes back unchanged.
			return str;
		}
	}
}
