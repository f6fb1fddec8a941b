/*
 * Plain bean that ties a reply to the RequestContext it answers, so the receiving screen can match
 * it by that context's action code. It has no logic, and each value is only what the code filling
 * it sets.
 */
package com.jalrolix.common.global;

/**
 * Reply delivered to a screen: the request's context, a result code (200 = success), the data and
 * the messages to show.
 */
public class AppMessage {
	private RequestContext context;
	private int code;
	private int type;
	private Object data;
	private String message;
	private String serverMessage;
	private String serverDetail;
	/**
	 * Defaults to true, so a reply's message is shown as a toast unless setShowToast(false) is
	 * called.
	 */
	private boolean showToast = true;

	public RequestContext getContext() {
		return context;
	}

	public void setContext(RequestContext context) {
		this.context = context;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}


	public void setType(int type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}


	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}


	public void setServerDetail(String serverDetail) {
		this.serverDetail = serverDetail;
	}


	public boolean isShowToast() {
		return showToast;
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}
}
