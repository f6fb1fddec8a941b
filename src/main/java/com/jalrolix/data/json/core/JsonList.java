/*
 * Thin wrapper over org.json's JSONArray that converts values on the way in through unwrap and
 * turns JSONException into the unchecked JsonException.
 */
package com.jalrolix.data.json.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON array, mostly of statement maps (listSql). toString gives the JSON text that is sent and
 * hashed for md5Data.
 */
public class JsonList {
	final JSONArray array;

	public JsonList() {
		array = new JSONArray();
	}

	/**
	 * Wraps the array itself, not a copy, so lists from JsonMap.getJsonList share state with their
	 * parent.
	 */
	JsonList(JSONArray array) {
		this.array = array;
	}

	public void add(Object value) {
		array.put(unwrap(value));
	}

	public int length() {
		return array.length();
	}

	public JsonMap getJsonMap(int index) {
		try {
			return new JsonMap(array.getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String getString(int index) {
		try {
			return array.getString(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	public String toString() {
		return array.toString();
	}

	/**
	 * Also used by JsonMap.put. null becomes JSON null so the slot or key stays, a wrapper gives
	 * its inner org.json value so nesting is real JSON, and an enum gives its name.
	 */
	static Object unwrap(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof JsonMap) {
			return ((JsonMap) value).object;
		}
		if (value instanceof JsonList) {
			return ((JsonList) value).array;
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		return value;
	}
}
