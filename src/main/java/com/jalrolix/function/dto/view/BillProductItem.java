/*
 * Serializable row of one product on the day's bill. Quantities are kept in units and turned into
 * text only when read, through DateUtils.formatQuantity with the product's convfact.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.util.DateUtils;

import java.io.Serializable;

/**
 * A product of the day's total bill: how much was ordered for delivery (pre-sale) and sold from the
 * van, in units, and the amount.
 */
public class BillProductItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String productCode;
	public String productName;
	public String category;
	/**
	 * Units per package; every quantity text depends on it.
	 */
	public int convfact;
	public long preSaleCount;
	public long vanSaleCount;
	public double amount;

	public String getProductCode() {
		return productCode;
	}

	public String getProductName() {
		return productName;
	}

	public String getCategory() {
		return category;
	}

	public int getConvfact() {
		return convfact;
	}

	public double getAmount() {
		return amount;
	}

	/** The van-sale quantity as packages/units. */
	public String getVanSaleQuantity() {
		return DateUtils.formatQuantity(vanSaleCount, convfact);
	}

	/** The pre-sale quantity as packages/units. */
	public String getPreSaleQuantity() {
		return DateUtils.formatQuantity(preSaleCount, convfact);
	}

	/** Both quantities together as packages/units. */
	public String getQuantitySummary() {
		// Adds the two unit counts before formatting, so the package/unit split is done on the
		// total rather than summed part by part.
		return DateUtils.formatQuantity(preSaleCount + vanSaleCount, convfact);
	}
}
