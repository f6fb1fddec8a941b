package com.jalrolix.lib.net.http;

import com.jalrolix.core.net.event.NetworkEvent;
import com.jalrolix.core.net.event.RequestWrapper;

/**
 * Receives the outcome of an HttpRequest on the main thread.
 */
public interface RequestListener {
	/** The server answered (HTTP 2xx); the body holds the JSON reply. */
	void onRequestComplete(RequestWrapper response);

	/** No usable answer: the connection failed (type 8) or the HTTP status (type) was not 2xx. */
	void onEvent(NetworkEvent event);
}
