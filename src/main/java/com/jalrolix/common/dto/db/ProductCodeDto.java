/*
 * A serializable type with no fields, so an instance carries no data of its own.
 */
package com.jalrolix.common.dto.db;

import java.io.Serializable;

/**
 * A product code entry of an order sheet (RouteSheetView.productCodes). The present code only
 * carries the list.
 */
public class ProductCodeDto implements Serializable {
	private static final long serialVersionUID = 1L;
}
