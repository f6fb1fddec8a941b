/*
 * Callbacks that report a selected object and its sender view, one of them with an integer code.
 */
package com.jalrolix.common.control;

import android.view.View;

public interface PageSelectListener {
	public void onItemSelected2(int what, View sender, Object obj);
	public void onItemSelected3(View sender, Object obj);
}
