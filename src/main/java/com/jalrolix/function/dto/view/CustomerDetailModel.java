/*
 * Serializable row of a salesman's customer list, filled field by field, with a few rules read
 * from it. isVisited and canOrder read the visit start time and the exception order date,
 * checkDistance sets tooFar from distance, and CustomerComparator gives the list order. customer
 * and staff start non-null and visitState starts at NONE_VISIT, so readers need no null checks on
 * them.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.StaffItemDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A customer of a salesman's visit plan: the customer, its place on the routing (the days it is
 * planned, its order), how far it is, and today's visit (times, position, whether it was outside
 * the route and whether an order was made).
 */
public class CustomerDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Visit of the customer today. */
	public enum VisitState {
		NONE_VISIT, VISITING, VISITED_FINISHED, VISITED_CLOSED
	}

	public CustomerDto customer = new CustomerDto();
	public int staffOwnerId;
	public long routingId;
	public String routingCustomerId;
	public long staffCustomerId;
	public String exceptionOrderDate;
	/** The weekdays the customer is planned on ("T2, T4, ..."). */
	public String visitPlan;
	public int visitOrder;
	public double distance;
	public long visitId;
	public int visitType;
	public String startTime;
	public String endTime;
	public double visitLat;
	public double visitLng;
	/** 1 when the visit was outside the day's route. */
	public int isOr;
	/** 1 when the customer is not on today's route (wrong plan). */
	public int wrongPlan;
	public boolean ordered;
	public VisitState visitState = VisitState.NONE_VISIT;
	/** The staff member the customer is planned for (supervisor lists). */
	public StaffItemDto staff = new StaffItemDto();
	/** The routing codes the customer is on ("R1,R2"). */
	public String routes;
	public String groupNames;
	public String visitCode;
	/** The label of the customer's marker on a route map (its visit sequence). */
	public String seqLabel;
	/** How many times the customer's data was updated, and when last. */
	public int numUpdate;
	public String lastUpdateDate;
	/** 1 when the customer is on the staff's route of the day. */
	public int inRoute;
	/** The kind of marker a route map draws for the customer. */
	public int typePoint;
	/** Set by checkDistance: farther from the salesman than the allowed distance. */
	public boolean tooFar;
	public boolean noSale;
	public boolean sold;
	public boolean orderSuccess;

	public boolean isVisited() {
		// A visit counts as started once startTime holds any text; a null or empty startTime means
		// not visited.
		return !StringUtils.isNullOrEmpty(startTime);
	}

	/**
	 * A customer the salesman added today.
	 */
	public boolean isNewCustomer() {
		// Compares the start of createDate with today's date in yyyy-MM-dd form, so it only
		// matches when createDate is stored beginning with that format. A null createDate gives
		// false.
		return customer.createDate != null
				&& customer.createDate.startsWith(DateUtils.getCurrentDate("yyyy-MM-dd"));
	}

	/**
	 * Marks the customer too far when its distance is beyond the allowed one.
	 */
	public void checkDistance(double allowedDistance) {
		// The test is strictly greater, so a distance equal to the allowed one is not too far.
		// Call this again whenever distance or the allowed distance changes, because tooFar is not
		// recomputed on its own.
		tooFar = distance > allowedDistance;
	}

	/**
	 * An order can be taken on the day of a visit or on the day the supervisor allowed one.
	 */
	public boolean canOrder() {
		// Any non-empty exceptionOrderDate allows an order; its value is not compared with today
		// here.
		return isVisited() || !StringUtils.isNullOrEmpty(exceptionOrderDate);
	}

	/**
	 * Orders customers by their place on the routing, then by name.
	 */
	public static class CustomerComparator implements Comparator<CustomerDetailModel> {
		public static final CustomerComparator INSTANCE = new CustomerComparator();

		@Override
		public int compare(CustomerDetailModel a, CustomerDetailModel b) {
			// Lower visitOrder comes first; for example, 2 sorts before 5. The comparison uses no
			// subtraction, so large or negative orders cannot overflow.
			if (a.visitOrder != b.visitOrder) {
				return a.visitOrder < b.visitOrder ? -1 : 1;
			}
			// A null name counts as empty and so sorts before any named customer with the same
			// order. Names compare case-sensitively by character code.
			String na = a.customer.customerName == null ? "" : a.customer.customerName;
			String nb = b.customer.customerName == null ? "" : b.customer.customerName;
			return na.compareTo(nb);
		}
	}
}
