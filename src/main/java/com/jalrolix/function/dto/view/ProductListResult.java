package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the products a customer can order (items) and the products picked on the screen.
 */
public class ProductListResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<OrderProductItem> items = new ArrayList<OrderProductItem>();
	public ArrayList<ProductItem> products = new ArrayList<ProductItem>();
	public int total;
}
