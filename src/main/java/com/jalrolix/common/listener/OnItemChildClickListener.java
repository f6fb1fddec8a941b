/*
 * Callback for a change inside a list row, giving the position, the row view, the row data and the
 * checked state.
 */
package com.jalrolix.common.listener;

import android.view.View;

/**
 * Told when a check box (or other child) of a list row is changed.
 */
public interface OnItemChildClickListener {
	void onItemChildEvent(int position, View itemView, Object data, boolean checked);
}
