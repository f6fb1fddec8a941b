/*
 * Pairs a position log with the updater's code and name; both parts start non-null and are filled
 * field by field.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerPositionLog;

import java.io.Serializable;

/**
 * One position set for a customer and who set it.
 */
public class CustomerPositionItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Who set the position. */
	public static class Updater implements Serializable {
		private static final long serialVersionUID = 1L;

		public String code;
		public String name;
	}

	public CustomerPositionLog positionLog = new CustomerPositionLog();
	public Updater updater = new Updater();
}
