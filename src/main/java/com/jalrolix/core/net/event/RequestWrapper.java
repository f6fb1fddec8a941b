/*
 * Successful answer to a request: it is always built with a null message, and it reads the sent
 * data and the action back from the request itself.
 */
package com.jalrolix.core.net.event;

import com.jalrolix.lib.net.http.HttpRequest;

/**
 * A server answer (HTTP 2xx) to an HttpRequest.
 */
public class RequestWrapper extends NetworkEvent {

	public RequestWrapper(HttpRequest request, int status, String body) {
		super(request, status, null, body);
	}

	/** The body that was sent. */
	public Object getData() {
		return getRequest().getData();
	}

	/** The action code the request was sent for. */
	public int getResultCode() {
		return getRequest().getAction();
	}
}
