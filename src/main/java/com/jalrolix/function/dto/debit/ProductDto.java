/*
 * Holds a product for the product screens, loaded from one or more cursors through initFromCursor.
 * Each column is read only when the cursor has it, so several queries can fill one object in turn.
 * Fields that no query supplies keep their defaults, and mediaItems starts empty for the caller to
 * fill.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;

import java.util.ArrayList;

/**
 * A PRODUCT row, with what the product screens add to it: category, units, the shop's price and
 * package price, the stock and the introduction text.
 */
public class ProductDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	public int productId;
	public String productCode;
	public String productName;
	public int status;
	public String uom1;
	public String uom2;
	public int convfact;
	public String categoryCode;
	public String subcategoryId;
	public String brand;
	public String flavour;
	public float safetyStock;
	public String commission;
	public String createDate;
	public String updateDate;
	public float volumn;
	public float netWeight;
	public float grossWeight;
	public String packing;
	public int productTypeId;
	public String createUser;
	public String updateUser;
	public String productType;
	public String subCat;
	public String category;
	public double price;
	public double packagePrice;
	public String stock;
	public String introduction;
	public Object orderInfo;
	/** The product's pictures and videos. */
	public ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();

	public ProductDto() {
		super();
	}

	/**
	 * Reads the columns the row has: PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT, UOM1, UOM2,
	 * CATEGORY_CODE, CATEGORY_NAME, PRICE, PRICE_PACKAGE, STOCK_QUANTITY and the introduction
	 * (content). With more true the row completes a product read before, so its id is kept.
	 */
	public void initFromCursor(Cursor c, boolean more) {
		int i;
		// With more true the id is never overwritten, so a second cursor for the same product
		// cannot change which product this is.
		if (!more && (i = c.getColumnIndex("PRODUCT_ID")) >= 0) {
			productId = c.getInt(i);
		}
		if ((i = c.getColumnIndex("PRODUCT_CODE")) >= 0) {
			productCode = c.getString(i);
		}
		if ((i = c.getColumnIndex("PRODUCT_NAME")) >= 0) {
			productName = c.getString(i);
		}
		if ((i = c.getColumnIndex("CONVFACT")) >= 0) {
			convfact = c.getInt(i);
		}
		if ((i = c.getColumnIndex("UOM1")) >= 0) {
			uom1 = c.getString(i);
		}
		if ((i = c.getColumnIndex("UOM2")) >= 0) {
			uom2 = c.getString(i);
		}
		if ((i = c.getColumnIndex("CATEGORY_CODE")) >= 0) {
			categoryCode = c.getString(i);
		}
		if ((i = c.getColumnIndex("CATEGORY_NAME")) >= 0) {
			category = c.getString(i);
		}
		// A missing PRICE or PRICE_PACKAGE column leaves the earlier price in place instead of
		// resetting it to 0.
		if ((i = c.getColumnIndex("PRICE")) >= 0) {
			price = c.getDouble(i);
		}
		if ((i = c.getColumnIndex("PRICE_PACKAGE")) >= 0) {
			packagePrice = c.getDouble(i);
		}
		// Stock prefers STOCK_QUANTITY and falls back to AVAILABLE_QUANTITY only when the first is
		// absent; either way it is kept as text.
		if ((i = c.getColumnIndex("STOCK_QUANTITY")) >= 0) {
			stock = c.getString(i);
		} else if ((i = c.getColumnIndex("AVAILABLE_QUANTITY")) >= 0) {
			stock = c.getString(i);
		}
		// The introduction column is looked up in lower case as content, unlike the other column
		// names.
		if ((i = c.getColumnIndex("content")) >= 0) {
			introduction = c.getString(i);
		}
	}
}
