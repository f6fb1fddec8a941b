/*
 * Pairs a SaleConfig header with ProductPriceStock lines. Both are created up front, so an order
 * with no lines still has a header object.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.SaleConfig;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A stored sale order: its header and its lines.
 */
public class VisitResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public SaleConfig saleOrder = new SaleConfig();
	public ArrayList<ProductPriceStock> details = new ArrayList<ProductPriceStock>();
}
