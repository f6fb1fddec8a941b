/*
 * Serializable list of off-route visits, created empty. Each WrongCusItem wraps a full
 * CustomerDto, created up front, with the planned days and visit time as strings and the visit's
 * revenue as a double.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerDto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The customers a salesman visited today that are not on today's route: the customer, the days
 * it is planned on, the visit time and the revenue of the visit.
 */
public class WrongPlanData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<WrongCusItem> wrongCustomers = new ArrayList<WrongCusItem>();

	/** One visit outside the route. */
	public static class WrongCusItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public CustomerDto customer = new CustomerDto();
		public String plan;
		public String visitTime;
		public double revenue;
	}
}
