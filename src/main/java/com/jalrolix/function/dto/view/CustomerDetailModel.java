package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerDto;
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

	public boolean isVisited() {
		return !StringUtils.isNullOrEmpty(startTime);
	}

	/**
	 * An order can be taken on the day of a visit or on the day the supervisor allowed one.
	 */
	public boolean canOrder() {
		return isVisited() || !StringUtils.isNullOrEmpty(exceptionOrderDate);
	}

	/**
	 * Orders customers by their place on the routing, then by name.
	 */
	public static class CustomerComparator implements Comparator<CustomerDetailModel> {
		public static final CustomerComparator INSTANCE = new CustomerComparator();

		@Override
		public int compare(CustomerDetailModel a, CustomerDetailModel b) {
			if (a.visitOrder != b.visitOrder) {
				return a.visitOrder < b.visitOrder ? -1 : 1;
			}
			String na = a.customer.customerName == null ? "" : a.customer.customerName;
			String nb = b.customer.customerName == null ? "" : b.customer.customerName;
			return na.compareTo(nb);
		}
	}
}
