/*
 * Converts loosely typed json-simple values. doJSONObject and doJSONArray return a value of the
 * right type as is, or parse a String, and give null otherwise. The scalar do* helpers accept a
 * typed value or its string form and fall back to a default.
 */
package com.ng.custom.util;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * JSON工具(json-simple)
 */
public class QLJsonUtil {

	/**
	 * 转为JSONObject，失败返回null
	 */
	public static JSONObject doJSONObject(Object obj) {
		if (obj instanceof JSONObject) {
			return (JSONObject) obj;
		}
		Object value = parse(obj);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/**
	 * 转为JSONArray，失败返回null
	 */
	public static JSONArray doJSONArray(Object obj) {
		if (obj instanceof JSONArray) {
			return (JSONArray) obj;
		}
		Object value = parse(obj);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	private static Object parse(Object obj) {
		// Only Strings are parsed; any other input, or any parse error, gives null.
		if (obj instanceof String) {
			try {
				return new JSONParser().parse((String) obj);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static String doString(Object obj) {
		return doString(obj, null);
	}

	public static String doString(Object obj, String def) {
		// A non-null value of any type becomes its toString text.
		return obj == null ? def : obj.toString();
	}

	public static int doInt(Object obj) {
		return doInt(obj, 0);
	}

	public static int doInt(Object obj, int def) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		if (obj instanceof String) {
			try {
				// Parsing as double and then casting truncates, so "3.7" gives 3 and "1e3" gives
				// 1000.
				return (int) Double.parseDouble(((String) obj).trim());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	public static float doFloat(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).floatValue();
		}
		if (obj instanceof String) {
			try {
				return Float.parseFloat(((String) obj).trim());
			} catch (NumberFormatException e) {
			}
		}
		// Unlike doInt and doBoolean, there is no caller default; unparseable input gives 0.
		return 0f;
	}

	public static boolean doBoolean(Object obj) {
		return doBoolean(obj, false);
	}

	public static boolean doBoolean(Object obj, boolean def) {
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		if (obj instanceof Number) {
			// Any non-zero number is true, for example 2. Strings other than true or false (in any
			// case), 1 or 0 give def.
			return ((Number) obj).intValue() != 0;
		}
		if (obj instanceof String) {
			String str = ((String) obj).trim();
			if ("true".equalsIgnoreCase(str) || "1".equals(str)) {
				return true;
			}
			if ("false".equalsIgnoreCase(str) || "0".equals(str)) {
				return false;
			}
		}
		return def;
	}
}
