package com.jalrolix.lib.net.http;

/**
 * Request that is returned to the caller but never sent (the body went to the sync log instead).
 */
public class NoOpRequest extends HttpRequest {
}
