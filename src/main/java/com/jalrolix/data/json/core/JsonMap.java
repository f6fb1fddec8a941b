/*
 * Thin wrapper over JSONObject. Its constructors parse or wrap, put converts values through
 * JsonList.unwrap, and each getter turns org.json's JSONException into the unchecked
 * JsonException.
 */
package com.jalrolix.data.json.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object: the statements sent to executeSql and the parsed server replies. toString gives the
 * JSON text.
 */
public class JsonMap {
	final JSONObject object;

	public JsonMap() {
		object = new JSONObject();
	}

	/**
	 * Malformed JSON text throws JsonException instead of a checked error.
	 */
	public JsonMap(String json) {
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	JsonMap(JSONObject object) {
		this.object = object;
	}

	/**
	 * A JsonMap or JsonList value is nested as JSON, an enum is written by its name and null is
	 * kept as a JSON null (the key stays in the object).
	 */
	public void put(String name, Object value) {
		try {
			object.put(name, JsonList.unwrap(value));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * A missing key, or a value that cannot be read as the type asked for, throws JsonException;
	 * there is no default value.
	 */
	public int getInt(String name) {
		try {
			return object.getInt(name);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public double getDouble(String name) {
		try {
			return object.getDouble(name);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String getString(String name) {
		try {
			return object.getString(name);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * The result wraps the nested object itself, so a put on it also changes this map.
	 */
	public JsonMap getObject(String name) {
		try {
			return new JsonMap(object.getJSONObject(name));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonList getJsonList(String name) {
		try {
			return new JsonList(object.getJSONArray(name));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	public String toString() {
		return object.toString();
	}
}
