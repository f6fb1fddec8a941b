package com.jalrolix.maps.overlay;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.overlay2.LabelItem;
import com.jalrolix.maps.overlay2.TextLabel;

import java.util.Map;

/**
 * <h3>Overlay text labels</h3>
 */
public class LabelOverlay extends ItemOverlay<LabelItem> {
    /** Link click listener. */
    public interface LabelClickListener {
        /**
         * Called when a link is clicked.
         * @param label Label.
         * @param link Link String.
         * @return <code>true</code> if click is handled.
         */
    public boolean onClick(LabelItem label, String link);
    }
    
    /**
     * Each new label layer is given the next value, so label layers stack above TYPE_MAX in
     * creation order.
     */
    public static int nextZIndex2 = TYPE_MAX;

    /** Link click listener. */
    protected LabelClickListener labelClickListener;

    // Constructor
    public LabelOverlay() {
    	super();
        labelClickListener = null;
        // Labels take their index from their own counter starting at TYPE_MAX and return the value
        // that the base constructor took.
        this.zIndex = nextZIndex2;
        nextZIndex2++;
        ItemOverlay.nextZIndex--;
    }

    /**
     * Set a handler for link click event.
     *
     * @param listener Reference to the listener object.
     */
    public void setLabelClickListener(LabelClickListener listener) {
        labelClickListener = listener;
    }

    /**
      * Called when a key is pressed.
      * @param keyCode The key code.
      * @param event The event object.
      * @param owner Reference to a map view.
      * @return <code>true</code> if event is handled.
      */
     public boolean onKeyDown(int keyCode, KeyEvent event, MapView owner) {
          return super.onKeyDown(keyCode, event, owner);
     }

     /**
      * Called when a key is released.
      * @param keyCode The key code.
      * @param event The event object.
      * @param owner Reference to a map view.
      * @return <code>true</code> if event is handled.
      */
     public boolean onKeyUp (int keyCode, KeyEvent event, MapView owner) {
          return super.onKeyUp (keyCode, event, owner);
     }

    /**
     * Dispatch tap event to labels.
     * A tap on a link goes to the link click listener; otherwise the tap
     * listener is notified.
     *
     * @param point Pixel position.
     * @param geo Geographic position.
     * @param mapView Reference to a map view.
     * @return Event handled.
     */
    public boolean dispatchTap(Point point, GeoPoint geo, MapView mapView) {
        if(null != items) {

            // Go through all items
            for(int i=items.size()-1; i>=0; i--) {
                LabelItem label = items.get(i);
                // Hit testing uses the label's screen rectangle, which is null until the label has
                // a place on screen, so such labels are skipped.
                Rect rect = label.getScreenRect();
                // Test if point is over the label
                if(rect!=null &&
                    rect.contains(point.x, point.y)
                   ) {
                    boolean res = false;
                    // Convert to label local point
                    Point pixel2 = new Point(point.x - rect.left, point.y - rect.top);
                    if (labelClickListener!=null) {
                        // Check for link click in this label
                        Map<Rect,String> linkMap = label.getLinkMap();
                        if (linkMap!=null) { // Check all links rect
                            for (Rect rect2 : linkMap.keySet()) {
                                if (rect2.contains(pixel2.x, pixel2.y)) {
                                    // Only the first matching link is used; which one wins for
                                    // overlapping rectangles depends on the map's key order.
                                    res = labelClickListener.onClick(label, linkMap.get(rect2));
                                    break;
                                }
                            }
                        }
                    }
                    // If the tap event isn't handled by a link, then fire click listener
                    if (!res && tapListener!=null) {
                        // Event is thrown if this item is clicked
                        tapListener.onClick(point, geo, label);
                    }
                    // Event is interpreted to own this 'future' click event
                    return true;
                }
            }  

        	// Reached only when no label was hit; a refresh of this layer is requested through the
        	// map view, which must be non-null here.
        	mapView.refreshLayer(zIndex);
        }

        return false;
    }

    /**
     * Dispatch touch event to labels.
     * A touch on a label is always consumed; the touch listener is notified
     * if set.
     *
     * @param point Pixel position.
     * @param geo Geographic position.
     * @param mapView Reference to a map view.
     * @return Event handled.
     */
    public boolean dispatchTouch(Point point, GeoPoint geo, MapView mapView) {
        if(null != items) {

            // Go through all items
            for(int i=items.size()-1; i>=0; i--) {
                LabelItem label = items.get(i);
                Rect rect = label.getScreenRect();
                // Test if point is over the label
                if(rect!=null
                		&& rect.contains(point.x, point.y)
                   ) {
                    if (touchListener!=null) {
                    	// The listener result is ignored; any hit on a label consumes the touch.
                    	touchListener.onTouch(point, geo, label);
                    }
                    return true;
                }
            }
            // Runs only when no label was hit.
            mapView.resetScale();
        }        
        
        return false;
    }
    
    /**
     * Dispatch long press event to labels.
     * A long press on a label is always consumed; the long press listener is
     * notified if set.
     *
     * @param point Pixel position.
     * @param geo Geographic position.
     * @param mapView Reference to a map view.
     * @return Event handled.
     */
    public boolean dispatchLongPress(Point point, GeoPoint geo, MapView mapView) {
        if(null != items) {

            // Go through all items
            for(int i=items.size()-1; i>=0; i--) {
                LabelItem label = items.get(i);
                Rect rect = label.getScreenRect();
                // Test if point is over the label
                if(rect!=null &&
                    rect.contains(point.x, point.y)
                   ) {
                    if (longPressListener!=null) {
                        // The listener result is ignored; any hit on a label consumes the long
                        // press.
                        longPressListener.onLongPress(point, geo, label);
                    }
                    return true;
                }
            }
            mapView.resetScale();
        }        
        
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
        boolean res = super.onTouchEvent(event, owner);
        return res;
    }

    /**
     * Overridable hover event handler.
     *
     * @param event Motion event.
     * @param owner MapView.
     * @return Event handled.
     */
    public boolean onHover(MotionEvent event, MapView owner) {
        return super.onHover(event, owner);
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
        return super.onFling(start, finish, xVel, yVel);
    }


    /**
     * Creates a new label and adds it to the overlay layer.
     *
     * @param label Text label description.
     * @return Handle or <code>null</code> on error.
     */
    public LabelItem createLabel(TextLabel label) {
        // Null input returns null and adds nothing.
        if(label==null) return null;

        // Create the label
        LabelItem handle = new LabelItem(label);

        // Add to overlay
        this.addItem(handle);
        return handle;
    }
}
