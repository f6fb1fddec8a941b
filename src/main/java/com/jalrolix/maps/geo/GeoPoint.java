/*
 * Mutable degree coordinates with an E6 view that converts on every read or write instead of
 * storing a second copy.
 */
package com.jalrolix.maps.geo;

/**
 * A latitude/longitude point in degrees. The E6 accessors read and write the same coordinates in
 * millionths of a degree, e.g. 21.0289442 is 21028944 in E6.
 */
public class GeoPoint {
	private double latitude;
	private double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public GeoPoint(GeoPoint point) {
		this.latitude = point.latitude;
		this.longitude = point.longitude;
	}

	public GeoPoint copy() {
		return new GeoPoint(this);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLatitudeE6() {
		// Rounds to the nearest millionth, e.g. 10.1234567 gives 10123457; ±180 degrees fits
		// easily in an int.
		return (int) Math.round(latitude * 1E6);
	}

	public void setLatitudeE6(int latitudeE6) {
		// Dividing by the double 1E6 keeps the fraction; an int divisor would truncate to whole
		// degrees.
		this.latitude = latitudeE6 / 1E6;
	}

	public int getLongitudeE6() {
		return (int) Math.round(longitude * 1E6);
	}

	public void setLongitudeE6(int longitudeE6) {
		this.longitude = longitudeE6 / 1E6;
	}

	/**
	 * "lat,lng", the form the map service takes in its pt, sp and ep parameters.
	 */
	public String toLatLngString() {
		// Uses Double.toString, so values under 0.001 in magnitude print in scientific notation,
		// e.g. 1.0E-4.
		return latitude + "," + longitude;
	}

	@Override
	public String toString() {
		return toLatLngString();
	}
}
