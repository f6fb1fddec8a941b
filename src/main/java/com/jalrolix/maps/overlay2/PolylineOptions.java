/*
 * Collects a polyline's vertices, colour, width, visibility and bold flag through chained setters
 * for PolylineOverlay to read at draw time; the vertex list is stored by reference.
 */
package com.jalrolix.maps.overlay2;

import com.jalrolix.maps.geo.GeoPoint;

import java.util.ArrayList;

public class PolylineOptions {
    private ArrayList<GeoPoint> points = null;
    private boolean visible = true;
    /**
     * Colour and width start from Overlay's static defaults as they stand when this object is
     * created.
     */
    private int color = Overlay.defaultColor;
    private float width = Overlay.defaultStrokeWidth;
    /**
     * When true, the overlay strokes with ShapeOverlay.linePaint instead of strokePaint.
     */
    private boolean strokeBold = false;

    public PolylineOptions() { 
        
    }

    public PolylineOptions(ArrayList<GeoPoint> points) {
        this.points = points;
    }

    /**
     * A null point is ignored, although the list is still created on the first call.
     */
    public PolylineOptions addPoint(GeoPoint p) {
        if(points == null) {
            points = new ArrayList<GeoPoint>();
        }
        if(p != null) {
            points.add(p);
        }
        return this;
    }
    
    public PolylineOptions setPoints(ArrayList<GeoPoint> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions setWidth(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions setColor(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ArrayList<GeoPoint> getPoints() {
        return this.points;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getColor() {
        return this.color;
    }

    public float getWidth() {
        return this.width;
    }
    
    public boolean isStrokeBold() {
        return strokeBold;
    }

    public void setStrokeBold(boolean strokeBold) {
        this.strokeBold = strokeBold;
    }
}
