/*
 * Base for map shapes and markers. Subclasses implement draw and hitTest and keep their geographic
 * extent in the shared bounds field, which reset clears. The static defaults supply the initial
 * colours and stroke width of the option classes.
 */
package com.jalrolix.maps.overlay2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.jalrolix.maps.MapProjection;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;

public abstract class Overlay {
	// drawing options
	public static int defaultColor = Color.argb(0xff, 0x00, 0x00, 0xff);
	public static float defaultStrokeWidth = 1.0f;
	/**
	 * Alpha 0x50 is 80 of 255, about 31% opacity, so fills let the map show through, while
	 * defaultColor stays fully opaque.
	 */
	public static int defaultFillColor = Color.argb(0x50, 0x00, 0x00, 0xff);
	
	protected com.jalrolix.maps.overlay.ItemOverlay<? extends Overlay> owner = null;
	protected GeoBoundary bounds = null;
	
	// ham abstract
	public abstract void draw(Canvas canvas, com.jalrolix.maps.MapView mapView, MapProjection projection, GeoBoundary viewBounds);
    public abstract boolean hitTest(Point screenPt, GeoPoint geoPt);
	
	public Overlay() {}
	
	public void reset() {
		bounds = null;
	}
	
	public final GeoBoundary getBounds() {
		return bounds;
	}

    public com.jalrolix.maps.overlay.ItemOverlay<? extends Overlay> getOwner() {
        return owner;
    }

    public void setOwner(com.jalrolix.maps.overlay.ItemOverlay<? extends Overlay> owner) {
        this.owner = owner;
    }
}
