/*
 * Builds an item's view from its type and data, given an old view to reuse.
 */
package com.jalrolix.common.listener;

import android.view.View;

/**
 * Makes the view shown for an item (a marker's info window, a row), reusing convertView when it
 * can.
 */
public interface ViewFactory {
	View createView(int viewType, View convertView, Object data);
}
