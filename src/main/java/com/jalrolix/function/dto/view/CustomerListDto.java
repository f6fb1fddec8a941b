/*
 * Serializable holder with public fields shared by two kinds of list. Each kind fills only its own
 * list, so the other stays empty. totalCustomer is set by the loader rather than counted.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerDto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of customers with the number of them in all pages. The new-customer lists fill
 * customerList (the customers a salesman created, staffSaleId being that salesman); the route list
 * fills customers (the customers of the day's route with their visit state) and shopDistance, the
 * distance in metres within which a customer counts as reached.
 */
public class CustomerListDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CustomerDto> customerList = new ArrayList<CustomerDto>();
	public ArrayList<CustomerDetailModel> customers = new ArrayList<CustomerDetailModel>();
	public int totalCustomer;
	public int staffSaleId;
	public double shopDistance;
}
