package com.jalrolix.common.geo;

import java.io.Serializable;
import java.text.DecimalFormat;

public class LatLng2 implements Serializable {
	/**
	 * A new instance holds -1 for both coordinates until one is set.
	 */
	public double longitude = -1;
	public double latitude = -1;

	@Override
	public Object clone() {
		return copy();
	}

	public LatLng2() {
	}

	/**
	 * The argument order is latitude first, then longitude, as every caller passes them.
	 */
	public LatLng2(double latitute, double longitude) {
		this.longitude = longitude;
		this.latitude = latitute;
	}

	/**
	 * @param longitude
	 *            The longitude to set.
	 * @param latitude
	 *            The latitude to set.
	 */
	public void setLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * @param longitude
	 *            The longitude to set.
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param latitude
	 *            The latitude to set.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return Returns the longitude.
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return Returns the latitude.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Longitude is written before latitude, each with six decimals, for example
	 * "105.850000,21.028500".
	 */
	public String toString() {
		DecimalFormat df = new DecimalFormat("0.000000");
		return df.format(longitude) + "," + df.format(latitude);
	}

	public Object getExtra() {
		return null;
	};

	/**
	 * Returns a copy of this object.
	 */
	public LatLng2 copy() {
		LatLng2 ll = new LatLng2(latitude, longitude);
		return ll;
	}

	/**
	 * @param l
	 *            LatLng to compare
	 * @return true if the two objects have the same lat and long
	 */
	public boolean isEqualTo(LatLng2 l) {
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
		return (l != null) && (Double.compare(longitude, l.longitude) == 0) && (Double.compare(latitude, l.latitude) == 0);
	}
}
