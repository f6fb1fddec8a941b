/*
 * Holds one page of a salesman's orders together with counts for the list screen.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a salesman's sale orders: the orders, the number matching the filter, how many are not
 * sent yet and, when asked for, the upload state of the orders in the sync log.
 */
public class OrderListData implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<OrderItem> items = new ArrayList<OrderItem>();
	/**
	 * Counts the matches over all pages, not just this page's items.
	 */
	public int total;
	public int notSentCount;
	public String message;
	/**
	 * Stays null unless the caller asked for the sync-log state.
	 */
	public OrderPermissionData permissionData;

	public List<OrderItem> getItems() {
		return items;
	}
}
