/*
 * Adds no behaviour of its own; only fixes the constructor's argument type to PolygonData.
 */
package com.jalrolix.maps.overlay2;

/**
 * The polygon that ShapeOverlay.addPolygon makes from PolygonData; drawn and hit-tested as a
 * PolygonOverlay.
 */
public class PolygonItem extends PolygonOverlay {

	public PolygonItem(PolygonData options) {
		super(options);
	}
}
