/*
 * Plain serializable search row with public fields. photoCount is the count set by the loader, not
 * computed here.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * A row of the photo search: a customer with photos, the staff who took them, the customer's route
 * and how many photos there are.
 */
public class CustomerVisit implements Serializable {
	private static final long serialVersionUID = 1L;

	public long customerId;
	public String customerCode;
	public String shortCode;
	public String customerName;
	public String address;
	public String houseNumber;
	public String street;
	public String phone;
	public String mobile;
	public double lat;
	public double lng;
	public String routeName;
	public int staffId;
	public String staffName;
	public int albumType;
	public int photoCount;
}
