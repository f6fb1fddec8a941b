/*
 * Holds a latitude and longitude in degrees as a serializable pair, read through plain getters
 * with no checks.
 */
package com.jalrolix.common.dto;

import java.io.Serializable;

/**
 * The device's last position fix (degrees), kept with the profile.
 */
public class ProfileOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
