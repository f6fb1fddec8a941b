/*
 * Runs reverse geocoding and place searches against the URLs that MapUrls builds. Each synchronous
 * method downloads the reply with TileUtils.downloadText and parses the JSON. It returns a
 * GeocodeResult whose status ends up as the server code, INVALID_REQUEST or ERROR. Each ...Async
 * method wraps the same call in a GeocodeTask, which picks the method by a name string and passes
 * the result to a GeocodeListener. pageIndex and pageSize are shared instance state, read by the
 * name, nearby and boundary searches only when they run, which for async calls is on the worker
 * thread. Search items are built by parseLocation.
 */
package com.jalrolix.maps.features;


import com.jalrolix.maps.features.Geocoder2;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.tile.MapConfig;
import com.jalrolix.maps.tile.MapUrls;
import com.jalrolix.maps.tile.TileUtils;

public class Geocoder2 {
	
	/**
	 * Listener notified by asynchronous Geocoder2 requests
	 */
	public interface GeocodeListener {
		/**
		 * Called from onPreExecute, so it runs on the main thread before any network work starts.
		 */
		public void onStart(Geocoder2 geocoder);
		/**
		 * Called from onPostExecute on the main thread. The result is null when the task's method
		 * name matches none of the five handled names.
		 */
		public void onResult(GeocodeResult result);
	}
	
	/**
	 * Subtask class to execute Geocoder2 requests asynchronously
	 */
	protected class GeocodeTask extends AsyncTask {
		
		private Geocoder2 geocoder;
		private GeocodeListener listener;
		/**
		 * Chooses which synchronous method dispatch calls; it is compared case-insensitively.
		 */
		private String method;
		
		public GeocodeTask(Geocoder2 geocoder, GeocodeListener listener, String method) {
			this.geocoder = geocoder;
			this.listener = listener;
			this.method = method;
		}
		
		@Override
		protected void onPreExecute() {
			listener.onStart(geocoder);
		}
		
		@Override
		protected Object doInBackground(Object... args) {
			// Runs on the AsyncTask worker thread, so the downloads and JSON parsing happen off
			// the main thread.
			return dispatch(args);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			deliverResult((GeocodeResult) result);
		}
		
		/**
		 * Casts args by position, in the order each ...Async method passed them to execute. A
		 * changed order or type throws a ClassCastException on the worker thread.
		 */
		protected GeocodeResult dispatch(Object ... args) {
			
			GeocodeResult result = null;
			
			if ("getAddress".equalsIgnoreCase(method)) {
				GeoPoint center = (GeoPoint) args[0];
				result = geocoder.getAddress(center);
			}
			else if ("getAddresses".equalsIgnoreCase(method)) {
				ArrayList<GeoPoint> centers = (ArrayList<GeoPoint>) args[0];
				result = geocoder.getAddresses(centers);
			}
			else if ("getLocationsFromName".equalsIgnoreCase(method)) {
				String name = (String) args[0];
				result = geocoder.getLocationsFromName(name);
			}
			else if ("getLocationsFromLatLng".equalsIgnoreCase(method)) {
				GeoPoint location = (GeoPoint) args[0];
				// This is unboxed when passed to the double parameter, so a null distance throws
				// here.
				Double distance = (Double) args[1];
				ArrayList<PoiCategory> categories = (ArrayList<PoiCategory>) args[2];
				String keyword = (String) args[3];
				result = geocoder.getLocationsFromLatLng(location, distance, categories, keyword);
			}
			else if ("getLocationsFromBoundary".equalsIgnoreCase(method)) {
				
				GeoBoundary bounds = (GeoBoundary) args[0];
				ArrayList<PoiCategory> categories = (ArrayList<PoiCategory>) args[1];
				String keyword = (String) args[2];
				
				result = geocoder.getLocationsFromBoundary(bounds, categories, keyword);
			}
			
			return result;
		}
		
		protected void deliverResult(GeocodeResult result) {
			listener.onResult(result);
		}
	}
	
	/**
	 * Current result set page index
	 */
	private int pageIndex = 0;
	
	/**
	 * Current result set page size
	 */
	private int pageSize = 10;
	
	/**
	 * Default constructor
	 */
	public Geocoder2() {
		
	}
	
	/**
	 * Set result set page index
	 * @param pageIndex
	 */
	public void setPageIndex(int pageIndex) {
		// Not validated. It is read when a name, nearby or boundary search builds its URL, so it
		// also affects async tasks whose background work has not run yet.
		this.pageIndex = pageIndex;
	}
	
	/**
	 * Set result set page size
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * Get place(s) address from a GeoPoint coordinates
	 * @param point
	 * @return
	 */
	public GeocodeResult getAddress(GeoPoint point) {
		
		GeocodeResult result = new GeocodeResult();
		result.setStatus(ResponseStatus.UNKNOWN_ERROR);
		
		if (point == null) {
			result.setStatus(ResponseStatus.INVALID_REQUEST);
		}
		else {
			
			// A null download is reported as INVALID_REQUEST.
			String json = TileUtils.downloadText(MapUrls.getAddressUrl(point));
			if (json != null) {
				
				try {
					
					JSONObject jObject = new JSONObject(json);
					if (jObject.has("status") && jObject.has("data")) {
						
						// fromCode turns the server's numeric status into a ResponseStatus. Only
						// OK produces an item; any other code returns with no items.
						result.setStatusCode(jObject.getInt("status"));
						
						String address = jObject.getString("data");
						if (result.getStatus() == ResponseStatus.OK) {
							
							GeoObjItem geoItem = new GeoObjItem();
							// The reply carries only an address, so the item is named by the
							// point's own string form.
							geoItem.setName(point.toString());
							geoItem.setLocation(point);
							
							// Strips one pair of surrounding single quotes: '12 Main St' becomes
							// 12 Main St, and '' becomes empty. A lone quote is kept, because the
							// length must exceed 1.
							if (address.length() > 1 && (address.charAt(0) == '\'') && (address.charAt(address.length() - 1) == '\'')) {
								address = address.substring(1, address.length() - 1);
							}
							geoItem.setAddress(address);
							
							result.addItem(geoItem);
							result.setTotal(1);
						}
					}
					else
						result.setStatus(ResponseStatus.INVALID_REQUEST);
				}
				catch (Exception e) {
					// Any parsing exception marks the result ERROR; the stack trace is only
					// printed.
					e.printStackTrace();
					result.setStatus(ResponseStatus.ERROR);
				}
			}
			else
				result.setStatus(ResponseStatus.INVALID_REQUEST);
		}
		
		return result;
	}
	
	/**
	 * Async execution of getAddress
	 * @param point
	 * @param listener
	 */
	public void getAddressAsync(GeoPoint point, GeocodeListener listener) {
		GeocodeTask task = new GeocodeTask(this, listener, "getAddress");
		// execute calls onPreExecute first, then runs getAddress on a worker thread, then passes
		// the result to onResult.
		task.execute(point);
	}

	/**
	 * Get place(s) address from a list of GeoPoint coordinates
	 * @param points
	 * @return
	 */
	public GeocodeResult getAddresses(ArrayList<GeoPoint> points) {
		
		GeocodeResult result = new GeocodeResult();
		result.setStatus(ResponseStatus.UNKNOWN_ERROR);
		
		if (points == null) {
			result.setStatus(ResponseStatus.INVALID_REQUEST);
		}
		else {
			
			String json = TileUtils.downloadText(MapUrls.getMultiAddressUrl(points));
			try {
				
				JSONObject jObject = new JSONObject(json);
				// The reply needs status and an addresses array. Each element must be an object
				// with location and address.
				if (jObject.has("status") && jObject.has("addresses")) {
					
					result.setStatusCode(jObject.getInt("status"));
					if (result.getStatus() == ResponseStatus.OK) {
						
						JSONArray jAddresses = jObject.getJSONArray("addresses");
						int count = 0, n = jAddresses.length();
						JSONObject jAddress;
						GeoPoint location;
						
						for (int i = 0; i < n; i++) {
							jAddress = jAddresses.getJSONObject(i);
							if (jAddress != null) {
								
								String locString = jAddress.getString("location");
								GeoObjItem item = new GeoObjItem();
								if (locString != null) {
									// location is an encoded polyline decoded with
									// MapUrls.DEFAULT_MODE, and only its first point is kept.
									location = TileUtils.decodePolyline(locString, MapUrls.DEFAULT_MODE).get(0);
									item.setName(location.toString());
									item.setLocation(location);
								}
								
								// getString throws when address is missing. The catch below then
								// sets ERROR, but items already added stay in the result.
								item.setAddress(jAddress.getString("address"));
								
								result.addItem(item);
								count++;
							}
						}
						// total is the count of parsed entries, not a server-reported number.
						result.setTotal(count);
					}
				}
				else
					result.setStatus(ResponseStatus.INVALID_REQUEST);
			}
			catch (Exception e) {
				e.printStackTrace();
				result.setStatus(ResponseStatus.ERROR);
			}
		}
		
		return result;
	}
	
	/**
	 * Async execution of getAddresses
	 * @param points
	 * @param listener
	 */
	public void getAddressesAsync(ArrayList<GeoPoint> points, GeocodeListener listener) {
		GeocodeTask task = new GeocodeTask(this, listener, "getAddresses");
		task.execute(points);
	}
	
    
    /**
     * Search places by name
     * @param name
     * @return
     */
    public GeocodeResult getLocationsFromName(String name) {
    	
    	GeocodeResult result = new GeocodeResult();
    	result.setStatus(ResponseStatus.UNKNOWN_ERROR);
    	
    	if (name == null) {
        	result.setStatus(ResponseStatus.INVALID_REQUEST);
        }
    	else {
    		
    		// The current paging state goes into the URL, so each call returns a single page of
    		// matches.
    		String json = TileUtils.downloadText(MapUrls.getGeocodingUrl(name, pageIndex, pageSize));
    		try {
    			
    			JSONObject jObject = new JSONObject(json);
    			if (jObject.has("status")) {
    				result.setStatusCode(jObject.getInt("status"));
    				// When present, the server total is set before items are added, and it may be
    				// larger than one page.
    				if (jObject.has("total"))
    					result.setTotal(jObject.getInt("total"));
    				
    				if (result.getStatus() == ResponseStatus.OK) {
    					
    					// With OK status, items is required; getJSONArray throws without it, and
    					// the call ends as ERROR.
    					JSONArray jItems = jObject.getJSONArray("items");
    					int count = 0, n = jItems.length();
    					JSONObject jItem;
    					GeoObjItem item;
    					
    					for (int i = 0; i < n; i++) {
    						
    						jItem = jItems.getJSONObject(i);
    						// parseLocation returns null only for a null object. Each other
    						// element yields an item, even if only some fields are filled.
    						item = parseLocation(jItem);
    						if (item != null) {
    							result.addItem(item);
    							count++;
    						}
    					}
    					
    					// Keeps the larger of the server total and the parsed count. A server
    					// total of 57 with 10 items stays 57; a total of 3 with 10 items becomes
    					// 10.
    					if (count > result.getTotal()) result.setTotal(count);
    				}
    			}
    			else
    				result.setStatus(ResponseStatus.INVALID_REQUEST);	
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    			result.setStatus(ResponseStatus.ERROR);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Async execution of getLocationsFromName
     * @param name
     * @param listener
     */
    public void getLocationsFromNameAsync(String name, GeocodeListener listener) {
    	GeocodeTask task = new GeocodeTask(this, listener, "getLocationsFromName");
    	task.execute(name);
    }
    
    /**
     * Search for POIs around a specific GeoPoint within a distance
     * @param location
     * @param distance
     * @param categories
     * @param keyword
     * @return
     */
    public GeocodeResult getLocationsFromLatLng(GeoPoint location, double distance, ArrayList<PoiCategory> categories, String keyword) {
    	
    	GeocodeResult result = new GeocodeResult();
    	result.setStatus(ResponseStatus.UNKNOWN_ERROR);
    	
    	// A distance of exactly 0 is accepted. Only a negative distance or a missing point is
    	// rejected, before any download.
    	if (location == null || distance < 0.0) {
    		result.setStatus(ResponseStatus.INVALID_REQUEST);
    	}
    	else {
    		
    		// categories and keyword are handed to the URL builder as given, together with
    		// pageIndex and pageSize.
    		String json = TileUtils.downloadText(MapUrls.getNearbySearchUrl(location, distance, categories, keyword, pageIndex, pageSize));
    		
    		try {
    			
    			JSONObject jObject = new JSONObject(json);
    			
    			if (jObject.has("status")) {
    				
    				result.setStatusCode(jObject.getInt("status"));
    				if (jObject.has("total"))
    					result.setTotal(jObject.getInt("total"));
    				
    				if (result.getStatus() == ResponseStatus.OK) {
    					
    					JSONArray jItems = jObject.getJSONArray("items");
    					int n = jItems.length();
    					JSONObject jItem;
    					GeoObjItem item;
    					int count = 0;
    					for (int i = 0; i < n; i++) {
    						jItem = jItems.getJSONObject(i);
    						
    						item = parseLocation(jItem);
    						if (item != null) {
    							result.addItem(item);
    							count++;
    						}
    					}
    					
    					if (count > result.getTotal()) result.setTotal(count);
    				}
    			}
    			else
    				result.setStatus(ResponseStatus.INVALID_REQUEST);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    			result.setStatus(ResponseStatus.ERROR);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Async execution of getLocationFromLatLng
     * @param location
     * @param distance
     * @param categories
     * @param keyword
     * @param listener
     */
    public void getLocationsFromLatLngAsync(GeoPoint location, Double distance, ArrayList<PoiCategory> categories, String keyword, GeocodeListener listener) {
    	GeocodeTask task = new GeocodeTask(this, listener, "getLocationsFromLatLng");
    	// Keep this order: dispatch reads location, distance, categories and keyword by index.
    	task.execute(location, distance, categories, keyword);
    }
    
    /**
     * Search for POIs around a bounds area
     * @param bounds
     * @param categories
     * @param keyword
     * @return
     */
    public GeocodeResult getLocationsFromBoundary(GeoBoundary bounds, ArrayList<PoiCategory> categories, String keyword) {
    	
    	GeocodeResult result = new GeocodeResult();
    	result.setStatus(ResponseStatus.UNKNOWN_ERROR);
    	
    	// Only a null boundary is rejected here; categories and keyword go to MapUrls as given.
    	if (bounds == null) {
    		result.setStatus(ResponseStatus.INVALID_REQUEST);
    	}
    	else {
    		
    		String json = TileUtils.downloadText(MapUrls.getBoundsSearchUrl(bounds, categories, keyword, pageIndex, pageSize));
    		
    		try {
    			
    			JSONObject jObject = new JSONObject(json);
    			
    			if (jObject.has("status")) {
    				
    				result.setStatusCode(jObject.getInt("status"));
    				if (jObject.has("total"))
    					result.setTotal(jObject.getInt("total"));
    				
    				if (result.getStatus() == ResponseStatus.OK) {
    					
    					JSONArray jItems = jObject.getJSONArray("items");
    					int n = jItems.length();
    					JSONObject jItem;
    					GeoObjItem item;
    					int count = 0;
    					
    					for (int i = 0; i < n; i++) {
    						jItem = jItems.getJSONObject(i);
    						
    						item = parseLocation(jItem);
    						if (item != null) {
    							result.addItem(item);
    							count++;
    						}
    					}
    					
    					if (count > result.getTotal()) result.setTotal(count);
    				}
    			}
    			else
    				result.setStatus(ResponseStatus.INVALID_REQUEST);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    			result.setStatus(ResponseStatus.ERROR);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Async execution of getLocationsFromBoundary
     * @param bounds
     * @param categories
     * @param keyword
     * @param listener
     */
    public void getLocationsFromBoundaryAsync(GeoBoundary bounds, ArrayList<PoiCategory> categories, String keyword, GeocodeListener listener) {
    	GeocodeTask task = new GeocodeTask(this, listener, "getLocationsFromBoundary");
    	// The order bounds, categories, keyword matches the indices that dispatch reads.
    	task.execute(bounds, categories, keyword);
    }
    
    /**
     * Copies each known key present in the JSON object onto a new GeoObjItem; an absent key leaves
     * its field unset. Keys are read in a fixed order. An exception partway stops the copy, but
     * the partly filled item is still returned.
     */
    private GeoObjItem parseLocation(JSONObject jItem) {
		
		if (jItem == null) {
			return null;
		}
		else {
			GeoObjItem item = new GeoObjItem();
			try {
				
				// The id value is stored as the item's image id.
				if (jItem.has("id"))
					item.setImageId(jItem.getLong("id"));
				
				if (jItem.has("location")) {
					String location = jItem.getString("location");
					// An empty location string is skipped. Otherwise the first decoded polyline
					// point becomes the location.
					if (location != null && location.length() > 0)
						item.setLocation(TileUtils.decodePolyline(location, MapUrls.DEFAULT_MODE).get(0));
				}
				
				if (jItem.has("name"))
					item.setName(jItem.getString("name"));
				
				// fulladdress takes priority; address is used only when fulladdress is absent.
				if (jItem.has("fulladdress"))
					item.setAddress(jItem.getString("fulladdress"));
				else if (jItem.has("address"))
					item.setAddress(jItem.getString("address"));
				
				if (jItem.has("type"))
					item.setType(jItem.getInt("type"));
				
				if (jItem.has("website"))
					item.setWebsite(jItem.getString("website"));
				
				if (jItem.has("phone"))
					item.setPhone(jItem.getString("phone"));
				
				if (jItem.has("fax"))
					item.setFax(jItem.getString("fax"));
				
				if (jItem.has("email"))
					item.setEmail(jItem.getString("email"));
				
				if (jItem.has("description"))
					item.setDescription(jItem.getString("description"));
				
				if (jItem.has("tourismInfo"))
					item.setTourismInfo(jItem.getString("tourismInfo"));
				
				if (jItem.has("hasImage"))
					item.setHasImage(jItem.getBoolean("hasImage"));
			}
			catch (Exception e) {
				// The error is always logged, but the stack trace is printed only when
				// MapUrls.cacheEnabled is true.
				MapConfig.logError("Parse JSON Object error!");
				if (MapUrls.cacheEnabled) e.printStackTrace();
			}
			
			return item;
		}
	}
}
