/*
 * Holds the two lists the notification dialog shows. Each entry pairs a record with its customer,
 * so the dialog needs no further lookup. Both lists start empty and callers fill them.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.SaleConfig;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the notification dialog lists: the orders the server answered on (returned, rejected or
 * failed) and the problems that are due, each with its customer.
 */
public class NotifyData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each entry holds a SaleConfig header as the order, not a full order with lines.
	 */
	public ArrayList<NotifyOrder> orders = new ArrayList<NotifyOrder>();
	public ArrayList<NotifyProblem> problems = new ArrayList<NotifyProblem>();

	/**
	 * An order and its customer.
	 */
	public static class NotifyOrder implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Both parts of each pair start as empty objects, so a half-filled entry never holds null.
		 */
		public CustomerDto customer = new CustomerDto();
		public SaleConfig order = new SaleConfig();
	}

	/**
	 * A problem (feedback) and its customer.
	 */
	public static class NotifyProblem implements Serializable {
		private static final long serialVersionUID = 1L;

		public CustomerDto customer = new CustomerDto();
		public FeedbackDto problem = new FeedbackDto();
	}
}
