/*
 * Wraps a SaleConfig order header with its customer and current routing for the order list. The
 * getters read straight through to saleOrder.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.SaleConfig;

import java.io.Serializable;

/**
 * A sale order as the order list shows it: the order header, its customer, and the routing the
 * customer is on now (routingType 1 when that is not the routing the order was made on).
 */
public class OrderItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public SaleConfig saleOrder = new SaleConfig();
	public CustomerDto customer = new CustomerDto();
	public String routingCode;
	/**
	 * Compared by callers as a flag: 1 means the routing has changed since the order was made.
	 */
	public int routingType;

	/**
	 * Each getter reads saleOrder as it is now, so replacing saleOrder changes every value
	 * returned.
	 */
	public long getOrderId() {
		return saleOrder.saleOrderId;
	}

	public String getOrderNumber() {
		return saleOrder.orderNumber;
	}

	public String getOrderDate() {
		return saleOrder.orderDate;
	}

	public String getCreateDate() {
		return saleOrder.createDate;
	}

	public double getTotal() {
		return saleOrder.total;
	}

	public String getDescription() {
		return saleOrder.description;
	}
}
