/*
 * Serializable page holder with public fields. Both lists start empty, and the three visit counts
 * are set by the loader, not counted from the lists here. maxDistance travels with the page for
 * the distance checks of its customers.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of a salesman's customers with today's visit counts: customers not visited, visited on
 * the route and visited outside it; visitedList holds the ones visited today.
 */
public class CustomerInfoDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CustomerDetailModel> customerList = new ArrayList<CustomerDetailModel>();
	public ArrayList<CustomerDetailModel> visitedList = new ArrayList<CustomerDetailModel>();
	public int totalCount;
	public int currentPage;
	public int noneVisitCount;
	public int visitedInRouteCount;
	public int visitedOutRouteCount;
	public double maxDistance;
}
