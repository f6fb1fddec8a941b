/*
 * Holds a latitude/longitude rectangle as two corner points and computes its centre, emptiness,
 * point containment and overlap, plus two comma-separated text forms. A box can start empty and
 * grow point by point with includePoint, or box by box with union. Every test treats missing
 * corners as an empty box. Longitudes are compared as plain numbers, so the tests assume
 * south-west is at or below north-east on both axes.
 */
package com.jalrolix.maps.geo;

/**
 * A latitude/longitude box given by its south-west and north-east corners. A box made with the
 * empty constructor has no corners until a point is included or the corners are set.
 * The corner setters and the two-point constructor keep the points given (no copy); includePoint
 * and union copy the first point they take and then move the corners.
 */
public class GeoBoundary {
	private GeoPoint southWest;
	private GeoPoint northEast;

	public GeoBoundary() {
	}

	public GeoBoundary(GeoPoint southWest, GeoPoint northEast) {
		this.southWest = southWest;
		this.northEast = northEast;
	}

	/**
	 * A box from its south-west corner and its size in degrees.
	 */
	public GeoBoundary(double latitude, double longitude, double latitudeSpan, double longitudeSpan) {
		// Spans are added to the corner, e.g. (10, 20, 1, 2) gives corners (10,20) and (11,22); a
		// negative span puts the second corner south or west of the first.
		this.southWest = new GeoPoint(latitude, longitude);
		this.northEast = new GeoPoint(latitude + latitudeSpan, longitude + longitudeSpan);
	}

	public GeoPoint getSouthWest() {
		return southWest;
	}

	public void setSouthWest(GeoPoint southWest) {
		this.southWest = southWest;
	}

	public GeoPoint getNorthEast() {
		return northEast;
	}

	public void setNorthEast(GeoPoint northEast) {
		this.northEast = northEast;
	}

	public GeoPoint getCenter() {
		// Needs both corners set; e.g. corners (10,20) and (12,24) give (11,22).
		return new GeoPoint((southWest.getLatitude() + northEast.getLatitude()) / 2.0,
				(southWest.getLongitude() + northEast.getLongitude()) / 2.0);
	}

	/**
	 * True without corners, or when both corners are the same point.
	 */
	public boolean isDegenerate() {
		if (southWest == null || northEast == null) {
			return true;
		}
		// Exact double comparison: corners that differ in the last bit count as distinct.
		return southWest.getLatitude() == northEast.getLatitude()
				&& southWest.getLongitude() == northEast.getLongitude();
	}

	public void includePoint(GeoPoint point) {
		if (point == null) {
			return;
		}
		if (southWest == null || northEast == null) {
			// On the first point both corners get their own copies, so growing the box later never
			// changes the caller's point.
			southWest = new GeoPoint(point);
			northEast = new GeoPoint(point);
			return;
		}
		// Later points move the corner objects in place, and corners given through a constructor
		// or setter are shared with whoever passed them. E.g. box (10,20)-(11,21) with (9,22)
		// becomes (9,20)-(11,22).
		if (point.getLatitude() < southWest.getLatitude()) southWest.setLatitude(point.getLatitude());
		if (point.getLongitude() < southWest.getLongitude()) southWest.setLongitude(point.getLongitude());
		if (point.getLatitude() > northEast.getLatitude()) northEast.setLatitude(point.getLatitude());
		if (point.getLongitude() > northEast.getLongitude()) northEast.setLongitude(point.getLongitude());
	}

	/**
	 * Grows this box to hold the other one; a null or empty box adds nothing.
	 */
	public void union(GeoBoundary other) {
		if (other == null || other.southWest == null || other.northEast == null) {
			return;
		}
		// On an empty box the first call copies other's south-west into both corners, and the
		// second call stretches north-east.
		includePoint(other.southWest);
		includePoint(other.northEast);
	}

	/**
	 * Edges count as inside.
	 */
	public boolean containsPoint(GeoPoint point) {
		if (point == null || southWest == null || northEast == null) {
			return false;
		}
		return point.getLatitude() >= southWest.getLatitude() && point.getLatitude() <= northEast.getLatitude()
				&& point.getLongitude() >= southWest.getLongitude() && point.getLongitude() <= northEast.getLongitude();
	}

	/**
	 * Boxes that only touch at an edge or a corner intersect.
	 */
	public boolean intersects(GeoBoundary other) {
		if (other == null || southWest == null || northEast == null
				|| other.southWest == null || other.northEast == null) {
			return false;
		}
		return other.southWest.getLatitude() <= northEast.getLatitude()
				&& other.northEast.getLatitude() >= southWest.getLatitude()
				&& other.southWest.getLongitude() <= northEast.getLongitude()
				&& other.northEast.getLongitude() >= southWest.getLongitude();
	}

	/**
	 * "south,west,north,east", the latitude-first box the search and administration services take.
	 */
	public String toLatLngString() {
		return southWest.toLatLngString() + "," + northEast.toLatLngString();
	}

	/**
	 * "west,south,east,north", the WMS 1.1.1 BBOX order.
	 */
	public String toLngLatString() {
		return southWest.getLongitude() + "," + southWest.getLatitude() + ","
				+ northEast.getLongitude() + "," + northEast.getLatitude();
	}

	@Override
	public String toString() {
		return "GeoBoundary[" + southWest + " - " + northEast + "]";
	}
}
