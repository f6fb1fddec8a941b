/*
 * Holds one result page of the photo search for the screen to show; it has no logic, and every
 * list starts empty so readers never meet null.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the photo search: the customers with photos (CustomerVisit rows), the number of them in
 * all pages and, for the supervisors, the staff that can be picked as a filter.
 */
public class ImageListDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CustomerVisit> items = new ArrayList<CustomerVisit>();
	/**
	 * The count over all pages, so it can exceed items.size() and drives paging.
	 */
	public int totalItem;
	public RouteList staffInfo = new RouteList();
}
