package com.jalrolix.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalrolix.maps.MapProjection;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.overlay2.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * <h3>Overlay graphics and Z-ordering</h3>
 */
public abstract class ItemOverlay<T extends Overlay> {
    /** Predefined Z-order of vector layers. */
    /**	Minimal Z-order	*/
    public static final int TYPE_MIN = 0;
    /** Low Z-order. */
    public static final int TYPE_LOW = 1;

    /** Normal Z-order. */
    public static final int TYPE_NORMAL = 100;

    /** High Z-order. */
    public static final int TYPE_HIGH = 300;

    /** Maximal Z-order. */
    public static final int TYPE_MAX = 600;
    
    /** The TOP Z-order. **/
    public static final int TYPE_TOP = 800;
    
    /**
     * Next global z-index
     */
    public static int nextZIndex = TYPE_TOP;
    
    /**
     * Current layer z-index
     */
    protected int zIndex = TYPE_TOP;

    /**
     * Set the Z-order (depth) of this layer.
     *
     * @param z Z-order.
     */
    public void setZIndex(int z) {
    	this.zIndex = z;
    }
    
    /**
     * Get the Z-order (depth) of this layer.
     *
     * @return Z-order.
     */
    public int getZIndex() {
        return this.zIndex;
    }
    
    /** Bounds encapsulating all items of this layer. */
    private GeoBoundary renderGroup;

    /** Array of overlay items. */
    protected List<T> items=null;

    /**
     * Restrict overlay drawing to zoom range;
     * Value is -1 if no restriction is set.
     * 
     * @see #setZoomRange(int zMin, int zMax)
     */
    protected int zoomMin;

    /**
     * Restrict overlay drawing to zoom range;
     * Value is -1 if no restriction is set.
     * 
     * @see #setZoomRange(int zMin, int zMax)
     */
    protected int zoomMax;


    protected MapView mapView;

    /**
     * <strong>ItemClickListener</strong> interface definition.
     */
    public interface ItemClickListener {
        /**
         * Called when an item has been clicked.
         * @param screen Screen position.
         * @param geo Geographical position.
         * @param item Item.
         * @return <code>true</code> if click is handled.
         */
        boolean onClick(Point screen, GeoPoint geo, Overlay item);
    }
    
   /**
     * <strong>ItemTouchListener</strong> interface definition.
     */
    public interface ItemTouchListener {
        /**
         * Called when an item has been touched.
         * @param screen Screen position.
         * @param geo Geographical position.
         * @param item Item.
         * @return <code>true</code> if touch is handled.
         */
        boolean onTouch(Point screen, GeoPoint geo, Overlay item);
    } 
    
    /**
     * <strong>ItemLongPressListener</strong> interface definition.
     */
    public interface ItemLongPressListener {
        /**
         * Called when an item has been long pressed.
         * @param screen Screen position.
         * @param geo Geographical position.
         * @param item Item.
         * @return <code>true</code> if long press is handled.
         */
        boolean onLongPress(Point screen, GeoPoint geo, Overlay item);
    }    

    /**
     * <strong>ItemDragListener</strong> interface definition.
     */
    public interface ItemDragListener {
        /**
         * Called when an item drag is started.
         * @param screen Screen position.
         * @param geo Geographical position.
         * @param item Item.
         * @return <code>true</code> if drag event is handled.
         */
        boolean onDragStart(Point screen, GeoPoint geo, Overlay item);

        /**
         * Called when an item drag is ended.
         * @param screen Screen position.
         * @param geo Geographical position.
         * @param item Item.
         * @return <code>true</code> if drop event is handled.
         */
        boolean onDragEnd(Point screen, GeoPoint geo, Overlay item);
    }    
    
    protected ItemClickListener tapListener;
    protected ItemLongPressListener longPressListener;
    protected ItemTouchListener touchListener;    
    protected ItemDragListener dragListener;

    /**
     * Constructor.
     */
    public ItemOverlay() {
    	items = new ArrayList<T>();	
    	renderGroup = null;
        zoomMin = -1;
        zoomMax = -1;
        mapView = null;
        tapListener = null;
        longPressListener = null;
        touchListener = null;
        dragListener = null;
        
        // Subclasses overwrite this with their own counter and decrement nextZIndex to give back
        // the value taken here.
        this.zIndex = nextZIndex;
        nextZIndex++;
    }

    /**
     * Get the render group of all items in this layer.
     *
     * @return Render group.
     */
    public final GeoBoundary getRenderGroup() {
    	// The bounds are computed lazily; removals set them to null and the next call rebuilds
    	// them from all items.
    	if (null==renderGroup) {
    		rebuildRenderGroup();
    	}
        return renderGroup;
    }

    /**
     * Add new item to the overlay.
     *
     * @param item Reference to an overlay item.
     * @return Item ID.
     */
    public int addItem(T item) {
        // A null item is rejected with -1 and the owner is not changed.
        if(null==item) {
            return -1;
        }
        item.setOwner(this);
    	items.add(item);
        // While bounds are cached they are widened to include the new item; if they are null they
        // will be rebuilt on demand.
        if(renderGroup!=null) {
            renderGroup.union(item.getBounds());
        }
        // The returned ID is the list index, which shifts when an earlier item is removed.
        return (items.size()-1);
    }
    
    /**
     * Remove item from the overlay
     *
     * @param item Reference to an overlay item.
     * @return boolean
     */    
    public boolean removeItem(T item) {
        return removeItem(item, true);
    }
    
    /**
     * Remove item from the overlay
     *
     * @param item Reference to an overlay item.
     * @param recycle True to recycle the item before removing
     * @return boolean
     */        
    public boolean removeItem(T item, boolean recycle) {
        boolean removed = false;
        for (int i=0; i<items.size(); i++) {
            T o = items.get(i);
            // Matching uses identity, not equals(), and only the first occurrence is removed.
            if (o==item) {
                items.remove(i);
                if(recycle) {
                    o.reset();
                }
                o.setOwner(null);
                // Clearing the cached bounds forces a rebuild, because a shrunk boundary cannot be
                // derived from the union.
                renderGroup = null;
                removed = true;
                break;
            }
        }
        return removed;
    }

    /**
     * Remove item from the overlay
     * @param index Item index
     * @return boolean
     */
    public boolean removeItemAt(int index) {
        return removeItemAt(index, true);
    }
    
    /**
     * Remove item from the overlay
     * @param index Item index
     * @param recycle True to recycle the item before removing
     * @return boolean
     */    
    public boolean removeItemAt(int index, boolean recycle) {
        // Out-of-range indexes return false instead of throwing. Unlike removeItem(T, boolean),
        // this path leaves the item's owner set.
        if (index>=0 & index<items.size()) {
            T item = items.get(index);
            items.remove(index);
            if (item!=null && recycle) {
                item.reset();
            }
            renderGroup = null;  
            return true;
        }
        return false;
    }    
    

    /**
     * Get count of items in the overlay
     *
     * @return Number of items.
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * Get a item based on its index.
     *
     * @param id ID of the item.
     * @return Reference to a overlay item.
     */
    public final T getItem(int id) {
        // Out-of-range IDs return null instead of throwing.
        if(id<0||id>=items.size())
            return null;
        return items.get(id);
    }
    
    /**
     * Get the index of the specified item
     *
     * @param o Reference to a overlay item.
     * @return index of found item, return -1 if not found
     */
    public int indexOf(T o) {
        if(items.isEmpty())
            return -1;
        return items.indexOf(o);
    }

    /**
     * Clear all items from overlay
     */
    public void clearItems() {
        // First reset all items
        for (int i=0; i<items.size(); i++) {
        	// Items are reset but their owner is left set; the cached bounds are cleared below.
        	T item = items.get(i);
            if(item!=null) {
                item.reset();
            }
        }
        // Then clear list
        items.clear();
        renderGroup = null;
    }

    /**
     * Set the zoom level range where overlay is drawn;
     * A value of -1 disables the respective limit.
     * @param minZoom Minimal zoom value where overlay is drawn.
     * @param maxZoom Maximal zoom value where overlay is drawn.
     */
    public void setZoomRange(int minZoom, int maxZoom) {
        zoomMin = minZoom;
        zoomMax = maxZoom;
    }

    /**
     * Associate map view with overlay layer.
     * @param view Reference to a map view.
     */
    public void setMapView(MapView view) {
        mapView = view;
    }
    /** 
     * @return mapView for this item overlay
     */
    public MapView getMapView(){
    	return mapView;
    }

    /**
     * Draw overlay items.
     * Items are subclasses of the {@link Overlay Overlay} classes.
     *
     * @param canvas   Reference to canvas class.
     * @param map      Reference to map view.
     * @param look     Reference to the target look of the projection.
     * @param bounds   Bounding box which encloses drawing region.
     */
    public void drawItems(Canvas canvas, MapView map, MapProjection look, GeoBoundary bounds) {
        // Check if item should be skipped at particular zoom level
        if(zoomMin!=-1 || zoomMax!=-1) {
            // Each limit is checked on its own, so setting only one of the two bounds is allowed.
            int zoomActual=map.getZoom();
            if(
                (zoomMin!=-1 && zoomActual<zoomMin) ||
                (zoomMax!=-1 && zoomActual>zoomMax)
               ) {
                // Outside the zoom range nothing is drawn, and both limits are inclusive.
                return;
            }
        }

        // Draw items
        int count = items.size();
        // Null slots, which release() can leave behind, are skipped while drawing.
        for(int i=0; i<count; i++) {
            T item = items.get(i);
            if(null!=item) {
                item.draw(canvas, map, look, bounds);
            }
        }
    }

    /**
     * Release resources associated with the overlay layer.
     */
    public void release() {
    	// Reset all items
        if(items!=null) {
            int count = items.size();
            for(int i=0; i<count; i++) {
                T item = items.get(i);
                if(item!=null) {
                    item.reset();
                    // Each slot is nulled before the list is dropped, so items are no longer held
                    // by this layer; after this, items is null and addItem would throw.
                    items.set(i, null);
                }
            }
            items = null;        
            
        }
        // Reset rest of variables
        renderGroup = null;
        mapView = null;
    }

    /**
     * Draw a drawable graphics shifted by the given offset.
     *
     * @param canvas   Reference to canvas class.
     * @param drawable Reference to drawable class.
     * @param x Draw position.
     * @param y Draw position.
     */
    protected static synchronized void drawDrawableAt(Canvas canvas, Drawable drawable, int x, int y) {
        // copyBounds returns a separate Rect, and copyBounds writes the current values into it
        // before the drawable is shifted.
        Rect bounds = drawable.copyBounds();
        drawable.copyBounds(bounds);
        // The shift is applied only while drawing; the original bounds are restored afterwards.
        drawable.setBounds(
            bounds.left + x,
            bounds.top + y,
            bounds.right + x,
            bounds.bottom + y
        );
        // Draw
        drawable.draw(canvas);
        drawable.setBounds(bounds);
    }

    /**
      * Called when a key is pressed.
      * @param keyCode The key code.
      * @param event The event object.
      * @param owner Reference to a map view.
      * @return <code>true</code> if event is handled.
      */
     public boolean onKeyDown(int keyCode, KeyEvent event, MapView owner) {
         return false;
     }

     /**
      * Called when a key is released.
      * @param keyCode The key code.
      * @param event The event object.
      * @param owner Reference to a map view.
      * @return <code>true</code> if event is handled.
      */
     public boolean onKeyUp (int keyCode, KeyEvent event, MapView owner) {
         return false;
     }


    /**
     * Dispatch tap event to vector items.
     * Iterates from the topmost item down and passes the tap on the first
     * hit item to the tap listener.
     *
     * @param pixel Pixel position.
     * @param geo Geographic position.
     * @param mapView Reference to a map view.
     * @return Event handled.
     */
    public boolean dispatchTap(Point pixel, GeoPoint geo, MapView mapView) {
        // With no listener the items are not hit-tested at all.
        if (tapListener==null) return false;
        // Send event to all items
        if(null!=items) {
            // Go through all items
            for(int i=items.size()-1; i>=0; i--) {
                // Traversal goes from the last item down, so the most recently added item takes
                // the tap first; null slots are not tolerated here.
                T item = items.get(i);
                // Value is returned by 'hit test' to indicate that point was
                // over certain item
                if (item.hitTest(pixel, geo)) {
                    // Only the first hit item is reported, and the listener's result is returned
                    // as is.
                    return tapListener.onClick(pixel, geo, item);
                }
            }
        }
        return false;
    }

    /**
     * Dispatch touch event to vector items.
     * Iterates from the topmost item down and passes the touch on the first
     * hit item to the touch listener.
     *
     * @param pixel Pixel position.
     * @param geo Geographic position.
     * @param mapView Reference to a map view.
     * @return Event handled.
     */
    public boolean dispatchTouch(Point pixel, GeoPoint geo, MapView mapView) {
        if (touchListener==null) return false;
        // Send event to all items
        if(null!=items) {
            // Go through all items
            for(int i=items.size()-1; i>=0; i--) {
                T item = items.get(i);
                // Value is returned by 'hit test' to indicate that point was
                // over certain item
                if(item.hitTest(pixel, geo)) {
                    // The first hit item alone goes to the listener, whose result becomes the
                    // dispatch result.
                    return touchListener.onTouch(pixel, geo, item);
                }
            }
        }
        return false;
    }    
    
    /**
     * Dispatch long press event to vector items.
     * Iterates from the topmost item down and passes the long press on the
     * first hit item to the long press listener.
     *
     * @param pixel Pixel position.
     * @param geo Geographic position.
     * @param mapView Reference to a map view.
     * @return Event handled.
     */
    public boolean dispatchLongPress(Point pixel, GeoPoint geo, MapView mapView) {
        if (longPressListener == null) return false;
        // Send event to all items
        if(null != items) {
            // Go through all items
            for(int i=items.size()-1; i>=0; i--) {
            	T item = items.get(i);
                // Value is returned by 'hit test' to indicate that point was
                // over certain item
                if(item.hitTest(pixel, geo)) {
                    // The first hit item alone goes to the listener, whose result becomes the
                    // dispatch result.
                    return longPressListener.onLongPress(pixel, geo, item);
                }
            }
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
        return false;
    }

    /**
     * Overridable hover event handler.
     *
     * @param event Motion event.
     * @param owner MapView.
     * @return Event handled.
     */
    public boolean onHover(MotionEvent event, MapView owner) {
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
     * Rebuild the bounds of the layer, updated when items are added or removed.
     */
    protected void rebuildRenderGroup() {
        // When items has been released the bounds stay null, so getRenderGroup can return null.
        renderGroup = null;
        // Rebuild bounds by adding all items
        if(this.items != null) {
            renderGroup = new GeoBoundary();
            int count = items.size();
            for (int i=0; i<count; i++) {
            	T item = items.get(i);
                if(null!=item) {
                    renderGroup.union(item.getBounds());
                }
            }            
        }

    }
    
    /**
     * Set a handler for item tap event.
     *
     * @param listener Reference to the listener object.
     */
    public void setTapListener(ItemClickListener listener) {
        tapListener = listener;
    }
    
    /**
     * Set a handler for item long press event.
    *
    * @param listener Reference to the listener object.
    */
   public void setLongPressListener(ItemLongPressListener listener) {
       longPressListener = listener;
   }    
   
    /**
    * Set a handler for item touch event.
   *
   * @param listener Reference to the listener object.
   */
  public void setTouchListener(ItemTouchListener listener) {
      touchListener = listener;
  }      
  
  /**
   * Set a handler for item drag event.
  *
  * @param listener Reference to the listener object.
  */
 public void setDragListener(ItemDragListener listener) {
     dragListener = listener;
 }     

}
