/*
 * Mutable fields with no behaviour. The same instance goes out with the request and comes back
 * inside the reply, so whatever the sender stored here, including the sending screen, is still
 * there when the answer arrives.
 */
package com.jalrolix.common.global;

/**
 * Envelope of one request on its way from a screen through a controller and a request handler,
 * and back to the screen inside an AppMessage.
 */
public class RequestContext {
	/** Action code: picks the controller case, and the reply is matched on it. */
	public int action;
	/** The request's input: a Bundle, a key/value Vector, a DTO or a stored JSON body. */
	public Object requestBody;
	/** The screen (Fragment or Activity) that sent the request and gets the reply. */
	public Object extraValue;
	public Object extraObject;
	public Object extraData;
	/** For a sync-logged action: the function name on entry, then the SyncRecord of the log. */
	public Object userData;
	public Object resultData;
	public Object requestTag;
	public boolean isResend;
	public boolean finished;
	public boolean blockRequest;
	/** Extra number sent with the request (a group type, a page request code). */
	public int retryCount;
}
