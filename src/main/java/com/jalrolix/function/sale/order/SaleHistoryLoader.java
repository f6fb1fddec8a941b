package com.jalrolix.function.sale.order;

import com.jalrolix.callback.ItemClickListener;

/**
 * The screen behind a SaleHistoryView: it loads a page of the customer's sales history, and hears
 * the view's dialog buttons as an ItemClickListener.
 */
public interface SaleHistoryLoader extends ItemClickListener {

	/**
	 * Loads page number page of the history; getTotalPage asks for the total count as well.
	 */
	void requestSalesHistory(boolean getTotalPage, int page);
}
