/*
 * Holds a list of products for the order screens, either one search page or the picked set.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the products a customer can order, or the products picked on the screen (items).
 */
public class ProductListResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<OrderProductItem> items = new ArrayList<OrderProductItem>();
	/**
	 * Counts all matching products, not just this page.
	 */
	public int total;
}
