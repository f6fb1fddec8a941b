/*
 * Immutable record of one request's outcome: the request it answers, a status or NETWORK_ERROR, an
 * optional message and the response body. The caller's context travels inside the request, so
 * getContext needs no field of its own.
 */
package com.jalrolix.core.net.event;

import com.jalrolix.lib.net.http.HttpRequest;

/**
 * Outcome of an HttpRequest as ApiClient reports it. type is the HTTP status, or
 * NETWORK_ERROR when no answer came (no connection, timeout).
 */
public class NetworkEvent {
	/** Content type of image uploads. */
	public static final String DEFAULT = "multipart/form-data";
	public static final int NETWORK_ERROR = 8;

	private final HttpRequest request;
	private final int type;
	private final String message;
	private final String body;

	/**
	 * message and body may be null; successful answers pass a null message.
	 */
	public NetworkEvent(HttpRequest request, int type, String message, String body) {
		this.request = request;
		this.type = type;
		this.message = message;
		this.body = body;
	}

	public HttpRequest getRequest() {
		return request;
	}

	/** The caller's RequestContext, carried as the request's userData. */
	public Object getContext() {
		return request.getUserData();
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public String getBody() {
		return body;
	}
}
