/*
 * Holds one orderable product row for the order screen. readFromCursor is called once with
 * promotion false on the product query, filling the code, name, price, conversion and stock. It
 * may then be called with promotion true on the promotion query, adding units, promotion code and
 * whether a quantity is required. The quantity fields hold the user's typed text.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.function.dto.debit.PriceDto;

import java.io.Serializable;

/**
 * A product a customer can order: code and name, price (priceDto), the stock of the warehouse,
 * the units and the promotion that applies to it, and the quantities typed on the screen.
 */
public class OrderProductItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public PriceDto priceDto = new PriceDto();
	public String productCode;
	public String productName;
	public int warehouseId;
	public long stockQuantity;
	public long availableQuantity;
	public String uom1;
	public String uom2;
	public String promotionCode;
	public boolean requireQuantity;
	/** The typed quantities as counts ("0" until typed). */
	public String quantity = "0";
	public String quantityPromotion = "0";
	public String rowNumber;
	public int staffGroupId;
	public int saleGroupId;
	/** The product's unit weight. */
	public double unitWeight;
	/** The product's kind ("Z": a product only given by promotions) and whether it is free. */
	public String kind;
	public boolean isFree;
	public int extra;
	/** A promotion applies to the product (its PROMOTION_CODE is set). */
	public boolean hasPromotion;
	/** 1 when the product is picked on the selection screen. */
	public int selectFlag;

	/**
	 * Reads a product row (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, WAREHOUSE_ID,
	 * QUANTITY, AVAILABLE_QUANTITY, PRICE_ID, PRICE, PRICE_PACKAGE), or with promotion true the row
	 * of its promotion (UOM1, UOM2, PROMOTION_CODE and the COKHAIBAO1..10 flags: a flag above 0
	 * means the promotion needs a quantity).
	 */
	public void readFromCursor(Cursor c, boolean promotion) {
		int i;
		// The promotion pass reads only the promotion columns and returns early. The product
		// fields from the earlier pass are left untouched.
		if (promotion) {
			if ((i = c.getColumnIndex("UOM1")) >= 0) {
				uom1 = c.getString(i);
			}
			if ((i = c.getColumnIndex("UOM2")) >= 0) {
				uom2 = c.getString(i);
			}
			if ((i = c.getColumnIndex("PROMOTION_CODE")) >= 0) {
				promotionCode = c.getString(i);
				// Set only when the PROMOTION_CODE column exists. A null or empty code then gives
				// false.
				hasPromotion = promotionCode != null && promotionCode.length() > 0;
			}
			// Checks all ten flags. A single positive, non-null flag is enough to set
			// requireQuantity. The field is never set back to false, so a flag seen on an earlier
			// row stays set.
			for (int k = 1; k <= 10; k++) {
				i = c.getColumnIndex("COKHAIBAO" + k);
				if (i >= 0 && !c.isNull(i) && c.getInt(i) > 0) {
					requireQuantity = true;
				}
			}
			return;
		}
		// These core columns are read with no presence check, unlike the optional ones below, so
		// the product query must always select them.
		priceDto.productId = c.getInt(c.getColumnIndex("PRODUCT_ID"));
		// the order screen finds a picked product's line again by itemId
		priceDto.itemId = priceDto.productId;
		productCode = c.getString(c.getColumnIndex("PRODUCT_CODE"));
		productName = c.getString(c.getColumnIndex("PRODUCT_NAME"));
		priceDto.convfact = c.getInt(c.getColumnIndex("CONVFACT"));
		// Each optional column is read only when the query selects it, so a missing column leaves
		// the field at its default of 0.
		if ((i = c.getColumnIndex("WAREHOUSE_ID")) >= 0) {
			warehouseId = c.getInt(i);
		}
		if ((i = c.getColumnIndex("QUANTITY")) >= 0) {
			stockQuantity = c.getLong(i);
		}
		if ((i = c.getColumnIndex("AVAILABLE_QUANTITY")) >= 0) {
			availableQuantity = c.getLong(i);
		}
		if ((i = c.getColumnIndex("PRICE_ID")) >= 0) {
			priceDto.priceId = c.getLong(i);
		}
		if ((i = c.getColumnIndex("PRICE")) >= 0) {
			priceDto.price = c.getDouble(i);
		}
		if ((i = c.getColumnIndex("PRICE_PACKAGE")) >= 0) {
			priceDto.pricePackage = c.getDouble(i);
		}
		// The unit weight comes from GROSS_WEIGHT, which is not in the method's column list above.
		if ((i = c.getColumnIndex("GROSS_WEIGHT")) >= 0) {
			unitWeight = c.getDouble(i);
		}
	}
}
