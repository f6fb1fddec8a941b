/*
 * Holds one purchase order line as plain fields: product, quantities, prices, discount and
 * promotion data, plus who created it and when.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;

/**
 * A PO_CUSTOMER_DETAIL row: one line of the purchase order a sale order goes with.
 */
public class PoCustomerDetail extends BaseDto {
	private static final long serialVersionUID = 1L;

	public long poCustomerDetailId;
	public long poCustomerId;
	public int productId;
	public int convfact;
	public int quantity;
	public int quantityPackage;
	public int orderQuantity;
	public long priceId;
	public double price;
	public double pricePackage;
	public double priceNotVat;
	public double vat;
	public double amount;
	public double totalWeight;
	public int isFreeItem;
	public String programCode;
	/**
	 * programType and the three discount fields start at -1 rather than 0, so a line never given
	 * them holds -1.
	 */
	public int programType = -1;
	public String programeTypeCode;
	public int maxQuantityFree;
	public double maxAmountFree;
	public double discountPercent = -1;
	public double discountAmount = -1;
	public int discountType = -1;
	public int fromProductId;
	public String orderDate;
	public String shopId;
	public int staffId;
	public long routingId;
	public int synState;
	public String createUser;
	public String updateUser;
	public String createDate;
	public String updateDate;
}
