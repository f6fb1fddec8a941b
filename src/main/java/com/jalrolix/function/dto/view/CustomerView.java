/*
 * Extends CustomerAmountDto, so one object carries both the customer's details and its sales
 * figures. All added fields are public and start non-null, with getters only for customer and
 * customerType.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.ChannelType;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.ExtraAttribute;

import java.util.ArrayList;

/**
 * One customer as the sales staff's customer screens show it: the customer, its type, its extra
 * attributes, its last orders, its recent sales history and (from CustomerAmountDto) its sales of
 * this month and of the last three months.
 */
public class CustomerView extends CustomerAmountDto {
	private static final long serialVersionUID = 1L;

	public CustomerDto customer = new CustomerDto();
	public ChannelType customerType = new ChannelType();
	public ArrayList<ExtraAttribute> attributes = new ArrayList<ExtraAttribute>();
	/**
	 * Starts empty and is filled by whoever loads the view.
	 */
	public ArrayList<OrderSummary> lastOrders = new ArrayList<OrderSummary>();
	public ReportData salesHistory = new ReportData();

	public CustomerDto getCustomer() {
		return customer;
	}

	public ChannelType getCustomerType() {
		return customerType;
	}
}
