package com.jalrolix.maps.overlay;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.overlay2.Overlay;
import com.jalrolix.maps.overlay2.PolygonData;
import com.jalrolix.maps.overlay2.PolygonItem;
import com.jalrolix.maps.overlay2.PolygonOptions;
import com.jalrolix.maps.overlay2.PolygonOverlay;
import com.jalrolix.maps.overlay2.PolylineOptions;
import com.jalrolix.maps.overlay2.PolylineOverlay;

/**
 * <h3>Overlay Shapes</h3>
 * <p>Provides support for drawing different shapes.
 */
public class ShapeOverlay extends ItemOverlay<Overlay> {
    /**
     * Shape layers take indexes from TYPE_NORMAL upward and give back the value the base
     * constructor took.
     */
    public static int nextZIndex4 = TYPE_NORMAL;

    // Cached paint structures
    public static Paint fillPaint = new Paint();
    /**
     * These Paint objects are static and shared by every shape layer, so a change to one affects
     * all layers.
     */
    public static Paint strokePaint = new Paint();
    public static Paint linePaint = new Paint();

    static {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // Corners of line paths are rounded with a radius of 10.
        linePaint.setPathEffect(new CornerPathEffect(10));
    }
    
    private boolean gestureActive = false;
    private Overlay activeItem = null;

    // Constructor
    public ShapeOverlay() {
        super();
    	this.zIndex = nextZIndex4;
        nextZIndex4++;
        ItemOverlay.nextZIndex--;
    }
    
    /**
     * Add a polygon to this shape layer.
     *
     * @param options Polygon definition.
     * @return A handle associated with the polygon or <code>null</code>.
     */
    public PolygonItem addPolygon(PolygonData options) {
    	if(options == null) {
            return null;
        }
    	PolygonItem handle = new PolygonItem(options); 
        this.addItem(handle);
        return handle;
    }

    /**
     * Create a shape from polygon options and add it to this shape layer.
     *
     * @param options Polygon options.
     * @return A handle associated with the shape or <code>null</code>.
     */
    public PolygonOverlay addPolygon(PolygonOptions options) {
    	if(options == null) {
            return null;
        }
    	
    	PolygonOverlay handle = new PolygonOverlay(options); 
        this.addItem(handle);
        return handle;
    }

    /**
     * Create a shape from polyline options and add it to this shape layer.
     *
     * @param options Polyline definition.
     * @return A handle associated with the shape or <code>null</code>.
     */
    public PolylineOverlay addPolyline(PolylineOptions options) {
    	if(options == null) {
            return null;
        }
    	PolylineOverlay handle = new PolylineOverlay(options); 
        this.addItem(handle);
        return handle;
    }

    /**
     * Called when touch fling event occurs (eg. on flick).
     * @param start Starting point of the fling.
     * @param finish End point of the fling.
     * @param xVel Velocity in X direction.
     * @param yVel Velocity in Y direction.
     * @return <code>true</code> if event is handled.
     */
    public boolean onFling(MotionEvent start, MotionEvent finish, float xVel, float yVel) {
        boolean res=false;
        // Only the first fling of a gesture sends a drag start; later flings return false until
        // the up resets gestureActive.
        if (dragListener!=null && !gestureActive) {
            gestureActive = true;
            Point point = new Point((int)start.getX(), (int)start.getY());
            // activeItem is never set in this class, so whatever it holds is passed through.
            res = dragListener.onDragStart(point,
                this.mapView.createTileSource().pixelToGeo(point), activeItem);
        }
        return res;
    }

    /**
     * Overridable touch event handler.
     *
     * @param event Motion event.
     * @param owner MapView.
     * @return Event handled.
     */
    public boolean onTouchEvent(MotionEvent event, MapView owner) {
        boolean res=false;
        if (dragListener!=null && gestureActive) {
            // The raw action is compared without masking, so only a plain ACTION_UP ends the drag.
            switch(event.getAction()) {
                case  MotionEvent.ACTION_UP:
                    rebuildRenderGroup();
                    mapView.invalidate();
                    // Notify listeners
                    Point point = new Point((int)event.getX(), (int)event.getY());
                    res = dragListener.onDragEnd(point,
                        this.mapView.createTileSource().pixelToGeo(point), activeItem);
                    // Reset active item
                    activeItem = null;
                    // Clearing the flag lets the next fling begin a new drag.
                    gestureActive = false;
                    break;
            }
        }
        return res;
    }

}
