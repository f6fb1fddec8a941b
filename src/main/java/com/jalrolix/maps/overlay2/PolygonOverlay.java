/*
 * Draws a filled, outlined polygon and tests whether a map point lies inside it. Styling and
 * vertices live in a PolygonOptions; changing vertices through addPoint or setPoints rebuilds the
 * bounds and drops the simplified-path cache. draw checks visibility and overlap with the view,
 * simplifies the vertices once per zoom level via GeoUtils, projects them to pixels through the
 * map view's tile source, and then fills and strokes with paints shared from ShapeOverlay. hitTest
 * reuses the last simplified path when one exists.
 */
package com.jalrolix.maps.overlay2;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;

import com.jalrolix.maps.MapProjection;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.overlay.ShapeOverlay;
import com.jalrolix.maps.tile.GeoUtils;

import java.util.ArrayList;

public class PolygonOverlay extends Overlay {
    // thuoc tinh
    private PolygonOptions options = null;
    
    // dang hien thi
    private ArrayList<GeoPoint> cachedPoints = null;
    /**
     * Together with a null cachedPoints, this marks that no simplified path has been built yet.
     */
    private int cachedZoom = -1;

    // CONSTRUCT
    public PolygonOverlay(PolygonOptions options) {
        if(options != null) {
            this.options = options;
        } else {
            this.options = new PolygonOptions();
        }
        updateBounds();
    }

    @Override
    public void reset() {
        // After reset the polygon has empty options, so a later draw recomputes empty bounds.
        options = new PolygonOptions();
        if (cachedPoints != null) {
            cachedPoints.clear();
            cachedPoints = null;
        }
        super.reset();
    }
    
    // PROPERTIES
    public void addPoint(GeoPoint point) {
        options.addPoint(point);
        updateBounds();
    }

    /**
     * Changing vertices through these methods keeps the bounds and the simplified-path cache in
     * step; editing the list directly does not.
     */
    public void setPoints(ArrayList<GeoPoint> points) {
        options.setPoints(points);
        updateBounds();
    }

    public ArrayList<GeoPoint> getPoints() {
        return options.getPoints();
    }

    public void setFillColor(int fillColor) {
        options.setFillColor(fillColor);
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public void setStrokeWidth(float strokeWidth) {
        options.setStrokeWidth(strokeWidth);
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public void setStrokeColor(int strokeColor) {
        options.setStrokeColor(strokeColor);
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public void setVisible(boolean visible) {
        options.setVisible(visible);
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void setStrokeBold(boolean strokeBold) {
        options.setStrokeBold(strokeBold);
    }

    public boolean isStrokeBold() {
        return options.isStrokeBold();
    }
	
	/**
	 * Area and perimeter use the full vertex list, not the simplified draw path.
	 */
	public double getArea() {
		return GeoUtils.polygonArea(options.getPoints());
	}

	public double getPerimeter() {
		return GeoUtils.pathLength(options.getPoints(), true);
	}
	
    // recompute bounds after setPoints or addPoint are called
    private void updateBounds() {
        bounds = null;
        // Clearing the cache here makes the next draw re-simplify from the new vertices.
        cachedPoints = null;
        cachedZoom = -1;
        bounds = new GeoBoundary();
        ArrayList<GeoPoint> points = options.getPoints();
        if (points == null || points.isEmpty()) return;
        for(GeoPoint pt : points) {
        	if(points != null)
        		bounds.includePoint(pt);
        } 
    }
    	
    @Override
    public void draw(Canvas canvas, com.jalrolix.maps.MapView mapView, MapProjection projection, GeoBoundary viewBounds) {
        // display this polygon?
        if(!options.isVisible()) return; 
        
        // recompute bounds
        if (bounds == null) {
            updateBounds();
            // This path runs only when bounds was cleared, for example by reset; a polygon whose
            // rebuilt bounds are degenerate draws nothing.
            if (bounds == null || bounds.isDegenerate()) return;
        }

        // on screen?
        if (viewBounds.intersects(bounds)) {
            // simplify path if needed            
            ArrayList<GeoPoint> pathToDraw;
            int zoom = mapView.getZoom();
            // Reuses the simplified path while the zoom is unchanged, so panning alone does not
            // re-simplify.
            if(cachedZoom == zoom && cachedPoints != null) {
                pathToDraw = cachedPoints;
            } else {
                cachedZoom = zoom;
                cachedPoints = GeoUtils.simplifyPath(options.getPoints(), cachedZoom);
                pathToDraw = cachedPoints;
            }
            
            // draw
            if(pathToDraw == null || pathToDraw.size() < 3) return;
            // Reaching here means the path has at least 3 points; fewer cannot enclose an area, so
            // the check above returns early.
            int nPoints = pathToDraw.size();
            Path path = new Path();
            
            // moveTo
            Point screenPt = mapView.createTileSource().geoToPixel(pathToDraw.get(0));
            path.moveTo(screenPt.x, screenPt.y);
            
            // lineTo
            for (int i = 1; i < nPoints; i++) {
                screenPt = mapView.createTileSource().geoToPixel(pathToDraw.get(i));
                path.lineTo(screenPt.x, screenPt.y);
            }
            path.close();
    
            // fill
            ShapeOverlay.fillPaint.setColor(options.getFillColor());
            canvas.save();
            canvas.drawPath(path, ShapeOverlay.fillPaint);
    
            // The ShapeOverlay paints are static and shared, so their colour and width are set
            // just before each use. strokeBold picks linePaint over strokePaint for the outline.
            if(options.isStrokeBold()) {
                ShapeOverlay.linePaint.setColor(options.getStrokeColor());
                ShapeOverlay.linePaint.setStrokeWidth(options.getStrokeWidth());
                canvas.drawPath(path, ShapeOverlay.linePaint);
            } else {
                ShapeOverlay.strokePaint.setColor(options.getStrokeColor());
                ShapeOverlay.strokePaint.setStrokeWidth(options.getStrokeWidth());
                canvas.drawPath(path, ShapeOverlay.strokePaint);
            }
            canvas.restore();
    
        }
    }
	
	// --------------
	// EVENT HANDLING
	// --------------	
    @Override
    public boolean hitTest(Point screenPt, GeoPoint mapPt) {
        // Only a call with both arguments null is rejected; the containment test itself uses mapPt
        // alone.
        if(screenPt == null && mapPt == null) return false;
        // use the simplified path when it is available
        if(cachedPoints != null) {
            // The simplified path is what was drawn at the cached zoom, so hits match the visible
            // shape; before the first draw the full vertex list is tested.
            return GeoUtils.isPointInPolygon(mapPt, cachedPoints);
        }
        return GeoUtils.isPointInPolygon(mapPt, options.getPoints());
    }
}
