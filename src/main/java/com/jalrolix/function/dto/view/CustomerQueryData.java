/*
 * Serializable result of a customer query. setFilter stores the three filter values together, all
 * as text, so the filter travels with the results.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerDto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Customers of a shop found by a query, with the filter that found them (shop, customer, type).
 */
public class CustomerQueryData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CustomerDto> customers = new ArrayList<CustomerDto>();
	public int total;
	public String shopId;
	public String customerId;
	public String customerTypeId;

	public void setFilter(String shopId, String customerId, String customerTypeId) {
		this.shopId = shopId;
		this.customerId = customerId;
		this.customerTypeId = customerTypeId;
	}
}
