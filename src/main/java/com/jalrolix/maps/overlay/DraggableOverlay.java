package com.jalrolix.maps.overlay;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.overlay2.MarkerOptions2;
import com.jalrolix.maps.overlay2.MarkerOverlay;

/**
 * <h3>Overlay markers</h3>
 *
 */
public class DraggableOverlay extends ItemOverlay<MarkerOverlay> {
    /**
     * Marker layers take indexes from TYPE_HIGH upward and give back the value the base
     * constructor took.
     */
    public static int nextZIndex3 = TYPE_HIGH;

    protected MarkerOverlay dragged;
    protected int dragOffsetX;
    protected int dragOffsetY;

    // Constructor
    public DraggableOverlay() {
    	super();
    	dragOffsetX = 0;
        dragOffsetY = 0;
        // The value from the base constructor is replaced here.
        this.zIndex = nextZIndex3;
        nextZIndex3++;
        ItemOverlay.nextZIndex--;
    }

    /**
     * Creates a new marker and adds in to the overlay layer.
     *
     * @param marker Marker properties.
     * @return Handle or <code>null</code> on error.
     */
    public MarkerOverlay createAndAddItem(MarkerOptions2 marker) {
        if(marker==null) return null;
        // Create the marker
        MarkerOverlay handle = new MarkerOverlay(marker);
        // Add to overlay layer
        addItem(handle);
        return handle;
    }

    /**
     * Dispatch tap event to markers.
     * The first hit marker is passed to the tap listener; if the listener
     * does not handle it, the marker shows its info.
     *
     * @param pixel Pixel position.
     * @param geo Geographic position.
     * @param mapView Reference to a map view.
     * @return Event handled.
     */
    public boolean dispatchTap(Point pixel, GeoPoint geo, MapView mapView) {
        if (items!=null) {
            // Go through all items
            for(int i=items.size()-1; i>=0; i--) {
                MarkerOverlay marker = items.get(i);
                Rect rect = marker.getScreenRect();
                // Test if point is over the marker
                if(rect!=null &&
                    rect.contains(pixel.x, pixel.y)
                   ) {
                    boolean res = false;
                    // Event is thrown if this marker is clicked
                    if (tapListener!=null) {
                        // A marker counts as hit by its screen rectangle, not by hitTest.
                        res = tapListener.onClick(pixel, geo, marker);
                    }
                    // If the tap listener is absent or not hit, then action behaviour is executed
                    if(!res) {
                        // When no listener handles the tap, the marker's showInfo result decides
                        // whether the tap is consumed.
                        return marker.showInfo(mapView);
                    }
                    return res;
                }
            }
        }
        return false;
    }

    /**
     * Dispatch touch event to markers.
     * The first hit marker is passed to the touch listener.
     *
     * @param pixel Pixel position.
     * @param geo Geographic position.
     * @param mapView Reference to a map view.
     * @return Event handled.
     */
    public boolean dispatchTouch(Point pixel, GeoPoint geo, MapView mapView) {
        // With no listener the markers are not tested at all.
        if (touchListener==null) return false;
        if (items!=null) {
            // Go through all items
            for(int i=items.size()-1; i>=0; i--) {
                MarkerOverlay marker = items.get(i);
                Rect rect = marker.getScreenRect();
                if (rect!=null && rect.contains(pixel.x, pixel.y)) {
                    // Event is thrown if this marker is clicked
                    return touchListener.onTouch(pixel, geo, marker);
                }
            }
        }
        return false;
    }
    
    /**
     * Dispatch long press event to markers.
     * The first hit marker is passed to the long press listener; if the
     * listener does not handle it and the marker is selected, dragging starts.
     *
     * @param pixel Pixel position.
     * @param geo Geographic position.
     * @param mapView Reference to a map view.
     * @return Event handled.
     */
    public boolean dispatchLongPress(Point pixel, GeoPoint geo, MapView mapView) {
        if(items!=null) {
            // Go through all items
            for(int i=items.size()-1; i>=0; i--) {
            	MarkerOverlay marker = items.get(i);
                // Point over the marker ?
                Rect rect = marker.getScreenRect();
                if(rect!=null &&
                    rect.contains(pixel.x, pixel.y)
                   ) {
                	boolean res = false;
                	// If the long press is not handled and the marker is selected, start dragging it
                    if (longPressListener==null || (res=longPressListener.onLongPress(pixel, geo, marker))==false) {
                    	// An unselected marker does not start a drag, and the listener's result is
                    	// returned.
                    	if( marker.isSelected() ) {
                            // Store as dragged marker
                            dragged = marker;

                            // ..and calculate screen space offset from the marker position

                            // Get point position, before drag event
                            GeoPoint position = marker.getPosition();
                            // The stored offset keeps the finger where it first pressed the
                            // marker, e.g. a press at (210,305) on a marker anchored at (200,300)
                            // gives (10,5).
                            Point landmark=this.mapView.createTileSource().geoToPixel(position);

                            // And then calculate offsets
                            dragOffsetX = pixel.x - landmark.x;
                            dragOffsetY = pixel.y - landmark.y;

                            if (dragListener!=null) {
                                // Event is thrown if this item is clicked
                                dragListener.onDragStart(pixel, geo, marker);
                            }
                            
                            // A drag start always consumes the long press, whatever the drag
                            // listener returns.
                            return true;
                        }                   	
                    	
                    }
                    return res;
                }
            }
        }
        return false;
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
        return false;
    }


    /**
     * Overridable touch event handler.
     *
     * @param event Motion event.
     * @param owner MapView.
     * @return Event handled.
     */
    public boolean onTouchEvent(MotionEvent event, MapView owner) {
        if(dragged!=null) {
            // The raw action is compared without masking, so pointer actions carrying a pointer
            // index never match.
            switch(event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The bounds are rebuilt only once, when the drag ends, not on each move.
                    rebuildRenderGroup();
                    mapView.invalidate();
                    // Notify listeners
                    if (dragListener!=null) {
                        // Get position in screen point
                        Point landmark=mapView.createTileSource().geoToPixel(dragged.getPosition());
                        // The end callback gets the marker's final screen point rather than the
                        // finger position.
                        dragListener.onDragEnd(landmark, dragged.getPosition(), dragged);
                    }
                    // Reset dragged marker
                    dragged=null;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Calculate position in geographic coordinates, combined with offset from the original tap position
                    GeoPoint geo = mapView.createTileSource().pixelToGeo((int)event.getX()-dragOffsetX, (int)event.getY()-dragOffsetY);
                    dragged.setPosition(geo);
                    mapView.invalidate();
                    return true;
            }
        }
        return false;
    }
    
    /**Set draggable item
     * @param draggedItem 
     */
    public void setDraggedItem(MarkerOverlay draggedItem){
    	this.dragged=draggedItem;
    	// The marker is added only when it is not already in the list, so one call cannot add it
    	// twice.
    	if(!items.contains(draggedItem))
    		addItem(draggedItem);
    }
}
