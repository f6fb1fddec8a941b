package com.jalrolix.lib.net.http;

import com.jalrolix.data.json.core.JsonException;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Request bodies: the handlers build a Vector that alternates key, value, key, value.
 */
public final class JsonUtils {

	private JsonUtils() {
	}

	/**
	 * Turns the key/value Vector into one JSON object, keys in order. A JsonList or JsonMap value
	 * is written as a string holding its JSON text (listSql), so that an md5Data taken from
	 * toString() of that value always matches what is sent. Other values keep their JSON type and
	 * null stays null.
	 */
	public static String toJson(Vector<?> data) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < data.size(); i += 2) {
				Object value = data.get(i + 1);
				if (value instanceof JsonList || value instanceof JsonMap) {
					value = value.toString();
				}
				json.put(String.valueOf(data.get(i)), value == null ? JSONObject.NULL : value);
			}
		} catch (JSONException e) {
			throw new JsonException(e);
		}
		return json.toString();
	}
}
