/*
 * Plain serializable row of the stock check. The long quantities and their text forms are separate
 * public fields, so whoever changes a quantity must also set its text; nothing here keeps them in
 * step.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.ProductDto;

import java.io.Serializable;

/**
 * One product of a customer's stock check: the product and its prices, the stock the warehouse
 * holds, whether a promotion applies, and what the salesman enters: the quantity the customer
 * still has (remain) and the quantity suggested for the order, both in units, with their texts
 * as "packages/units".
 */
public class CheckRemainItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public ProductDto productInfo = new ProductDto();
	public String productCode;
	public String productName;
	public int convfact;
	public long stockQuantity;
	public boolean hasPromotion;
	public boolean checked;
	public long remainQuantity;
	public String remainQuantityText;
	public long suggestQuantity;
	public String suggestQuantityText;
}
