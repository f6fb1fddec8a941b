package com.jalrolix.lib.net.http;

/**
 * One call to the server, run by ApiClient. The reply goes to the listener (on the main thread)
 * with the request, whose userData is the caller's RequestContext.
 */
public class HttpRequest {
	/** Priority given to image uploads. ApiClient runs requests in the order they arrive. */
	public static final int PRIORITY = 1;

	private String baseUrl;
	private String path;
	private String method = "GET";
	private String contentType;
	private String data;
	private int action;
	private int priority;
	private RequestListener listener;
	private Object userData;

	public String getUrl() {
		return baseUrl + path;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public RequestListener getListener() {
		return listener;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}
}
