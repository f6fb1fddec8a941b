/*
 * Wraps a checked JSONException as an unchecked error that keeps the cause and its message.
 */
package com.jalrolix.data.json.core;

/**
 * Error while reading or writing JSON through JsonMap and JsonList. It is unchecked: the statement
 * builders call put and add both inside and outside try blocks.
 */
public class JsonException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JsonException(Throwable cause) {
		// cause must not be null, since its message is read.
		super(cause.getMessage(), cause);
	}
}
