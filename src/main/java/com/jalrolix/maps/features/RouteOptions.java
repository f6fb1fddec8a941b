package com.jalrolix.maps.features;

import java.util.ArrayList;

import com.jalrolix.maps.geo.GeoPoint;

public class RouteOptions {

	public static enum Algorithm {
		
		DIJKSTRA (0),
		ASTAR (1),
		SHOOTINGSTAR(2);
		
		private int code = 0;
		
		private Algorithm(int code) {
			this.code = code;
		}
		
		public int getCode() { return code; }
		
		/**
		 * Unknown codes fall back to ASTAR instead of failing.
		 */
		public static Algorithm fromCode(int code) {
			
			Algorithm result = ASTAR;
			Algorithm[] algorithms =  { DIJKSTRA, ASTAR, SHOOTINGSTAR };
			
			for (int i = 0; i < algorithms.length; i++) {
				if (algorithms[i].getCode() == code) { 
					result = algorithms[i];
					break;
				}
			}
			
			return result;
		}
	}
	
	public static enum Vehicle {
		
		WALKING (0),
		MOTOR (1),
		CAR (2),
		LORRY (3);
		
		private int code = 0;
		
		private Vehicle(int code) {
			this.code = code;
		}
		
		public int getCode() { return code; }
		
		/**
		 * Unknown codes fall back to CAR, even though the field default below is MOTOR.
		 */
		public static Vehicle fromCode(int code) {
			
			Vehicle result = CAR;
			Vehicle[] vehicles =  { WALKING, MOTOR, CAR, LORRY };
			
			for (int i = 0; i < vehicles.length; i++) {
				if (vehicles[i].getCode() == code) { 
					result = vehicles[i];
					break;
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Each setter returns this so options can be chained.
	 */
	private Vehicle vehicle = Vehicle.MOTOR;
	private Algorithm algorithm = Algorithm.ASTAR;
	private String label = null;
	
	private boolean returnPath = true;
	private boolean returnInstructions = true;
	
	private ArrayList<GeoPoint> waypoints = null;
	
	public RouteOptions() {
		
	}
	
	/**
	 * Get vehicle option
	 * @return
	 */
	public Vehicle getVehicle() {
		return vehicle;
	}
	
	/**
	 * Set vehicle
	 * @param vehicle
	 * @return 		Reference to this object
	 */
	public RouteOptions setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
		return this;
	}
	
	/**
	 * Get algorithm
	 * @return
	 */
	public Algorithm getAlgorithm() {
		return algorithm;
	}
	
	/**
	 * Set algorithm
	 * @param algorithm
	 * @return		Reference to this object
	 */
	public RouteOptions setAlgorithm(Algorithm algorithm) {
		this.algorithm = algorithm;
		return this;
	}
	
	/**
	 * Get label
	 * @return
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Set label
	 * @param label
	 * @return		Reference to this object
	 */
	public RouteOptions setLabel(String label) {
		this.label = label;
		return this;
	}
	
	/**
	 * Check if return path
	 * @return 
	 */
	public boolean isReturnPath() {
		return returnPath;
	}
	
	/**
	 * Set return path
	 * @param returnPath
	 * @return		Refernce to this object
	 */
	public RouteOptions setReturnPath(boolean returnPath) {
		this.returnPath = returnPath;
		return this;
	}
	
	/**
	 * Check if returns instruction
	 * @return
	 */
	public boolean isReturnInstructions() {
		return returnInstructions;
	}
	
	/**
	 * Set returns instruction
	 * @param returnInstructions
	 * @return		Refernce to this object
	 */
	public RouteOptions setReturnInstructions(boolean returnInstructions) {
		this.returnInstructions = returnInstructions;
		return this;
	}
	
	/**
	 * Get waypoints
	 * @return
	 */
	public ArrayList<GeoPoint> getWaypoints() {
		return waypoints;
	}
	
	/**
	 * Set way points
	 * @param waypoints
	 * @return		Reference to this object
	 */
	public RouteOptions setWaypoints(ArrayList<GeoPoint> waypoints) {
		this.waypoints = waypoints;
		return this;
	}
	
	/**
	 * Add point to way points
	 * @param location
	 * @return 		Reference to this object
	 */
	public RouteOptions addWaypoint(GeoPoint location) {
		
		// The list is created even when location is null, so after this call getWaypoints never
		// returns null.
		if (waypoints == null) { waypoints = new ArrayList<GeoPoint>(); }
		if (location != null) {
			waypoints.add(location);
		}
		
		return this;
	}
	
}
