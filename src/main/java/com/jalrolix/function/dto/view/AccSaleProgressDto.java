/*
 * Serializable holder for one staff's sales progress: the month-level totals sit in public fields
 * and the per-routing detail sits in rows, which starts empty and is filled by appending. Nothing
 * here computes the remaining or percent fields; whoever fills the object sets them.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Sales progress of the logged-in staff to date: plan and sold days, the month's amounts,
 * quantities and targets against their plans (with the remaining and achieved percentages the
 * screen works out), and one row per staff routing.
 */
public class AccSaleProgressDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public int planDate;
	public int soldDate;
	public double percentProgress;

	public double planAmount;
	public double soldAmount;
	public double remainAmount;
	public double soldPercent;
	public double accPlanAmount;
	public double accSoldAmount;
	public double accRemainAmount;
	public double accSoldPercent;
	public double planQuantity;
	public double soldQuantity;
	public double soldQuantityPercent;
	public double planTarget;
	public double doneTarget;
	public double targetPercent;

	/**
	 * Never null from construction; append rows rather than replacing the list, so that other
	 * holders of the list see them.
	 */
	public ArrayList<ProgressRowDto> rows = new ArrayList<ProgressRowDto>();

	/** Progress of one staff on one routing. */
	public static class ProgressRowDto implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Kept as text here, unlike the int staff id of StaffItemDto.
		 */
		public String staffId;
		public String staffCode;
		public String staffName;
		public int routingId;
		public long planValue;
		public long soldValue;
		public double planAmount;
		public double soldAmount;
		public double extraAmount;
		public double otherAmount;
		public long planQuantity;
		public long soldQuantity;
	}
}
