/*
 * Lets CheckRemainAdapter report row taps and its need for another page back to its screen.
 */
package com.jalrolix.function.sale.order;

import android.view.View;

/**
 * Callbacks of CheckRemainAdapter: a tap on a row's promotion icon (data is the row's
 * CheckRemainItem) and the binding of the last row, which asks for the next page.
 */
public interface CheckRemainListener {

	void onEvent(int action, View view, Object data);

	void onLoadMore();
}
