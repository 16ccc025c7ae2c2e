/*
 * Turns bytes into their MD5 digest as lowercase hex.
 */
package com.ng.custom.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 32位小写十六进制MD5
	 */
	public static String encode(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives an int from 0 to 255, so byte -1 prints as "ff" and each
				// byte takes exactly two digits.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
