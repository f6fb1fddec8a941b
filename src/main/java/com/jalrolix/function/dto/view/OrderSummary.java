/*
 * Pairs a SaleConfig with an SKU count to summarise one order. fromCursor builds it from one row,
 * reading the id, order date, number and total into the SaleConfig and the SKU count into sku.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.function.dto.debit.SaleConfig;

import java.io.Serializable;

public class OrderSummary implements Serializable{
	int sku=0;
	SaleConfig saleOrder;

	public OrderSummary() {
		// Created here so that fromCursor can write into it directly.
		saleOrder = new SaleConfig();
	}

	public SaleConfig getSaleOrder() {
		return saleOrder;
	}

	public void setSaleOrder(SaleConfig saleOrder) {
		this.saleOrder = saleOrder;
	}

	public int getSku() {
        return sku;
    }

    public void setSku(int sku) {
        this.sku = sku;
    }
	public static OrderSummary fromCursor(Cursor c) {
		// Returns null for a null cursor instead of throwing.
		OrderSummary item = null;
		if (c != null) {
			item = new OrderSummary();
			item.saleOrder.saleOrderId = c.getLong(c.getColumnIndex("SALE_ORDER_ID"));
			item.saleOrder.approveDate = c.getString(c.getColumnIndex("ORDER_DATE"));
			item.saleOrder.orderNumber = c.getString(c.getColumnIndex("ORDER_NUMBER"));
			item.saleOrder.total = c.getDouble(c.getColumnIndex("TOTAL"));
			item.sku = c.getInt(c.getColumnIndex("SKU"));
		}
		return item;
	}
}
