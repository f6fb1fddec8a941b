/*
 * Plain serializable page of picker results. customerCode starts empty rather than null, so
 * readers can use it without a null check.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerDto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the customer picker: the customers found, the total number of matches (filled when
 * the request asks for it) and the code that was searched.
 */
public class CustomerPage implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CustomerDto> customers = new ArrayList<CustomerDto>();
	public int total;
	public String customerCode = "";
}
