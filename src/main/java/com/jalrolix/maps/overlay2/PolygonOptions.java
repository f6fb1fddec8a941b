/*
 * Collects a polygon's vertices and styling through chained setters, and PolygonOverlay reads them
 * on each draw. The vertex list is kept by reference, not copied, so later edits to a list passed
 * in show up in the polygon.
 */
package com.jalrolix.maps.overlay2;

import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;

import java.util.ArrayList;

public class PolygonOptions {
    private ArrayList<GeoPoint> points = null;
    private boolean visible = true;
    /**
     * Defaults come from Overlay's statics as they stand when this object is built, so changing
     * those statics affects only options created afterwards.
     */
    private int fillColor = Overlay.defaultColor;
    // stroke
    private float strokeWidth = Overlay.defaultStrokeWidth;
    private int strokeColor = Overlay.defaultFillColor;
    private boolean strokeBold = false;
    
    public PolygonOptions() { 
    	
    }
    	
    public PolygonOptions(ArrayList<GeoPoint> pts) {
        this.points = pts;
    }
 
    /**
     * Creates the list on first use even when the point is null; a null point is then dropped
     * rather than stored.
     */
    public PolygonOptions addPoint(GeoPoint p) {
        if(points == null) {
            points = new ArrayList<GeoPoint>();
        }
        if(p != null) {
            points.add(p);
        }
        return this;
    }
    
    public PolygonOptions setPoints(ArrayList<GeoPoint> points) {
        this.points = points;
        return this;
    }

    public PolygonOptions setPointsFromBounds(GeoBoundary bounds) {
        // Empties the existing list in place, so a list handed to setPoints or to the constructor
        // is cleared too.
        if(points == null)
            points = new ArrayList<GeoPoint>();
        else
            points.clear();
        GeoPoint sw = bounds.getSouthWest();
        GeoPoint ne = bounds.getNorthEast();
        // Adds the four corners in the order south-west, south-east, north-east, north-west,
        // tracing the box edge by edge.
        points.add(new GeoPoint(sw));
        points.add(new GeoPoint(sw.getLatitude(), ne.getLongitude()));
        points.add(new GeoPoint(ne));
        points.add(new GeoPoint(ne.getLatitude(), sw.getLongitude()));
        return this;
    }

    public PolygonOptions setFillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions setStrokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions setStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ArrayList<GeoPoint> getPoints() {
        return this.points;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }
    
    public boolean isStrokeBold() {
        return strokeBold;
    }

    public void setStrokeBold(boolean strokeBold) {
        this.strokeBold = strokeBold;
    }
}
