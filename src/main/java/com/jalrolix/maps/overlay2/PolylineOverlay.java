/*
 * Draws an open path through geographic vertices and tests whether a map point lies near it.
 * Vertices and style live in a PolylineOptions, and setPoints rebuilds the bounds and clears the
 * per-zoom simplified path. draw skips hidden or off-screen lines, simplifies once per zoom via
 * GeoUtils, projects through the map view's tile source and strokes with a shared ShapeOverlay
 * paint. hitTest measures the distance to the full vertex list and converts it to pixels.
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
import com.jalrolix.maps.tile.GeoUtils.ClosestPoint;

import java.util.ArrayList;

public class PolylineOverlay extends Overlay {
    // thuoc tinh
    private PolylineOptions options = null;
    
    // dang hien thi
    private ArrayList<GeoPoint> cachedPoints = null;
    /**
     * Paired with cachedPoints: the cache is reused only when this equals the current zoom and the
     * list is non-null.
     */
    private int cachedZoom = -1;
    
    // CONSTRUCT
    public PolylineOverlay(PolylineOptions options) {
        if(options != null) {
            this.options = options;
        } else {
            this.options = new PolylineOptions();
        }
        updateBounds();
    }
    
    @Override
    public void reset() {
        options = new PolylineOptions();
        if (cachedPoints != null) {
            cachedPoints.clear();
            cachedPoints = null;
        }
        super.reset();
    }
    
    // PROPERTIES
    public void setPoints(ArrayList<GeoPoint> points) {
        options.setPoints(points);
        updateBounds();
    }

    public ArrayList<GeoPoint> getPoints() {
        return options.getPoints();
    }

    public void setColor(int color) {
        options.setColor(color);
    }

    public int getColor() {
        return options.getColor();
    }

    public void setWidth(float width) {
        options.setWidth(width);
    }
    
    public float getWidth() {
        return options.getWidth();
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
     * Length is measured on the full vertex list, not the simplified draw path.
     */
    public double getLength() {
        return GeoUtils.pathLength(options.getPoints());
    }

    // recompute bounds after setPoints or addPoint are called
    private void updateBounds() {
        bounds = null;
        // Dropping the cache forces the next draw to simplify the new vertices.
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
   
    // drawing
    @Override
    public void draw(Canvas canvas, com.jalrolix.maps.MapView mapView, MapProjection projection, GeoBoundary viewBounds) {
        // display this path?
        if (!options.isVisible()) return;

        // recompute bounds
        if (bounds == null) {
            updateBounds();
            // A line whose rebuilt bounds are degenerate is not drawn.
            if (bounds == null || bounds.isDegenerate()) return;
        }
        
        // on screen?        
        if (!viewBounds.intersects(bounds)) return;

        // simplify path if needed        
        ArrayList<GeoPoint> pathToDraw;
        int zoom = mapView.getZoom();
        if(cachedZoom == zoom && cachedPoints != null) {
            pathToDraw = cachedPoints;
        } else {
            cachedZoom = zoom;
            cachedPoints = GeoUtils.simplifyPath(options.getPoints(), cachedZoom);
            pathToDraw = cachedPoints;
        }
    
        // create path
        if(pathToDraw == null || pathToDraw.size() < 2) return;
        // Reaching here means at least two points; unlike the polygon, the path is left open.
        int nPoints = pathToDraw.size();
        
        Path path = new Path();
        // moveTo
        Point screenPt = mapView.createTileSource().geoToPixel(pathToDraw.get(0));
        path.moveTo(screenPt.x, screenPt.y);
        // lineTo
        for (int i = 1; i < nPoints; i++){
            screenPt = mapView.createTileSource().geoToPixel(pathToDraw.get(i));
            path.lineTo(screenPt.x, screenPt.y);
        }

        // stroke
        canvas.save();
        // These paints are static and shared with other shapes, so colour and width are set before
        // each draw.
        if (options.isStrokeBold()) {
            ShapeOverlay.linePaint.setColor(options.getColor());
            ShapeOverlay.linePaint.setStrokeWidth(options.getWidth());
            canvas.drawPath(path, ShapeOverlay.linePaint);
        } else {
            ShapeOverlay.strokePaint.setColor(options.getColor());
            ShapeOverlay.strokePaint.setStrokeWidth(options.getWidth());
            canvas.drawPath(path, ShapeOverlay.strokePaint);
        }
        canvas.restore();
    }
    
    // --------------
    // EVENT HANDLING
    // --------------  
    @Override
    public boolean hitTest(Point screenPt, GeoPoint mapPt) {
        // Only input with both arguments null is rejected; the distance test uses mapPt.
        if(screenPt == null && mapPt == null) return false;
        
        // check point to line
        ClosestPoint cp = GeoUtils.closestPointOnPath(mapPt, getPoints());
        // A hit means the closest point on the line is under 8 pixels away. At a scale where 8
        // pixels cover 40 metres, a tap 30 metres off counts and one 50 metres off does not. The
        // owner must be set through setOwner, because the tile source comes from the owner's map
        // view.
        if(cp != null && 
           this.owner.getMapView().createTileSource().metersToPixels(cp.distance) < 8) {
            return true;
        }
        
        return false;
    }
}
