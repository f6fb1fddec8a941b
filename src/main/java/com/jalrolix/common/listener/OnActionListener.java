/*
 * Callback that carries a popup's chosen action code and its data.
 */
package com.jalrolix.common.listener;

/**
 * Told of an action taken in a popup, with its data.
 */
public interface OnActionListener {
	void onAction(int action, Object data);
}
