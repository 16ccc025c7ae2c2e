/*
 * Converts Timestamp for Gson. Serializing always writes yyyy-MM-dd HH:mm:ss text, while reading
 * also accepts JSON numbers and numeric strings as epoch milliseconds.
 */
package com.ng.custom.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Gson的Timestamp转换：毫秒数或 yyyy-MM-dd HH:mm:ss
 */
public class QLTimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
		// SimpleDateFormat is built per call with no time zone set, so the device's default zone
		// applies both ways.
		return new JsonPrimitive(new SimpleDateFormat(FORMAT, Locale.US).format(src));
	}

	@Override
	public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Objects, arrays and JSON null are rejected.
		if (!json.isJsonPrimitive()) {
			throw new JsonParseException("The date should be a string or number value");
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isNumber()) {
			return new Timestamp(primitive.getAsLong());
		}
		String text = primitive.getAsString().trim();
		// A blank string gives null rather than an error.
		if (text.length() == 0) {
			return null;
		}
		try {
			// Digits are read as milliseconds first, so "1000" is one second past the epoch; only
			// if that fails is the date pattern tried.
			return new Timestamp(Long.parseLong(text));
		} catch (NumberFormatException e) {
		}
		try {
			return new Timestamp(new SimpleDateFormat(FORMAT, Locale.US).parse(text).getTime());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
