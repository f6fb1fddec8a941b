/*
 * Holds the selected route, the album items and the picture count for a filter through plain
 * getters and setters. Java serialization of this object writes all three fields. count is stored
 * apart from items, so nothing keeps it equal to items.size().
 */
package com.jalrolix.function.control;

import com.jalrolix.function.dto.view.AlbumDetail;
import com.jalrolix.function.dto.view.RouteInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Store state of filter
 * 
 */
public class FilterState implements Serializable  {
	//Select route
	RouteInfo route;
	List<AlbumDetail> items;
	//Picture count
	int count;
	
	public RouteInfo getRoute() {
		return route;
	}
	public void setRoute(RouteInfo route) {
		this.route = route;
	}
	
	public List<AlbumDetail> getItems() {
		return items;
	}
	public void setItems(List<AlbumDetail> items) {
		this.items = items;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
}
