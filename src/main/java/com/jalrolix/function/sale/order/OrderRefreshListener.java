/*
 * Callback pair for a dismiss event and a refresh request.
 */
package com.jalrolix.function.sale.order;

public interface OrderRefreshListener {
	public void onDismiss();
	public void onRefresh();
}
