/*
 * Holds the items, the reported total and the response status of one geocoding request. addItem
 * skips null items and raises total to at least the number of items held. setTotal can overwrite
 * total with any value.
 */
package com.jalrolix.maps.features;

import java.util.ArrayList;

public class GeocodeResult {

	private int total = 0;
	private ResponseStatus status = ResponseStatus.OK;
	
	private ArrayList<GeoObjItem> items;
	
	public GeocodeResult() {
		
		// Initialize results
		items = new ArrayList<GeoObjItem>();
	}
	
	public void addItem(GeoObjItem item) {
		if (item != null) {
			items.add(item);
			if (total < items.size()) total = items.size();
		}
	}
	
	public int getCount() {
        return items.size();
    }

    public final GeoObjItem getItem(int index) {
        // An out-of-range index returns null instead of throwing.
        return ((index < 0) || (index >= items.size())) ? null : items.get(index);
    }
	
	public ResponseStatus getStatus() {
		return status;
	}
	public void setStatus(ResponseStatus status) {
		this.status = status;
	}
	
	public void setStatusCode(int statusCode) {
		this.status = ResponseStatus.fromCode(statusCode);
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	public final ArrayList<GeoObjItem> getItems() {
		return items;
	}
	/**
	 * Replaces the live list; it must not be null, because addItem and getCount dereference it.
	 */
	public void setItems(ArrayList<GeoObjItem> items) {
		this.items = items;
	}
	
}
