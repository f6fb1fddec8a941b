/*
 * Draws one marker icon at a geographic point and can open an info label for it. Settings live in
 * a MarkerOptions2, and the getters and setters pass straight through to it; only setPosition also
 * rebuilds the single-point bounds inherited from Overlay. Each draw that reaches the canvas
 * records the icon's on-screen rectangle in screenRect, which keeps that placement until the next
 * such draw.
 */
package com.jalrolix.maps.overlay2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.jalrolix.maps.MapProjection;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.tile.MarkerIcons;

public class MarkerOverlay extends Overlay {
    // thuoc tinh
    private MarkerOptions2 options = null;
    
    // dang hien thi
	protected Rect screenRect = null;
	
	/**
	 * Shared by every marker whose options carry no icon, so replacing it changes all such markers
	 * at once.
	 */
	protected static Bitmap defaultIcon = MarkerIcons.getDefaultMarker();
	protected static Paint paint = new Paint();
	
	/**
	 * A null argument yields default options: visible, unselected and with no position, so nothing
	 * draws until setPosition is called.
	 */
	public MarkerOverlay(MarkerOptions2 options) {
	    if(options != null) {
	        this.options = options;
        } else {
            this.options = new MarkerOptions2();
        }
	    updateBounds();
	}

    public boolean showInfo(MapView mapView) {
        String title = options.getTitle();
        if(title != null && title.length() != 0) {
            TextLabel tl = new TextLabel(title, getPosition());
            tl.addLines(options.getSnippet());
            Bitmap icon = getIcon();
            if(icon == null) icon = defaultIcon;
            Point textOffset = new Point();
            if(getOffset() != null) {
                // Places the label relative to the icon. With a 20x30 icon and offset (10,30), x
                // is 10-10=0 and y is -30, which matches the no-offset case and puts the label at
                // the icon's top edge.
                textOffset.x = (icon.getWidth() / 2) - getOffset().x;
                textOffset.y = (- getOffset().y);
            } else {
                textOffset.x = 0;
                textOffset.y = (- icon.getHeight());
            }
            tl.setOffset(textOffset);
            LabelItem lb = new LabelItem(tl);
            // The label becomes its own overlay on the map view; the method returns true only when
            // the title is non-empty.
            mapView.addOverlay(lb);
            return true;
        }
        return false;
    }
    
	// PROPERTIES
	public void setPosition(GeoPoint pos) {
		options.setPosition(pos);
		updateBounds();
	}
	
	public GeoPoint getPosition() {
		return options.getPosition();
	}
	
    public void setTitle(String title) {
        options.setTitle(title);
    }

    public String getTitle() {
        return options.getTitle();
    }
    
    public void setSnippet(String snippet) {
        options.setSnippet(snippet);
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void setOffset(Point offset) {
        options.setOffset(offset);
    }

    public Point getOffset() {
        return options.getOffset();
    }

    public void setIcon(Bitmap icon) {
        options.setIcon(icon);
    }

    public final Bitmap getIcon() {
        Bitmap icon = options.getIcon();
        if(icon == null) {
            icon = defaultIcon;
        }
        return icon;
    }
    
	public void setVisible(boolean visible) {
	    options.setVisible(visible);
	}
	
	public boolean isVisible() {
		return options.isVisible();
	}
	
	public void setSelected(boolean selected) {
	    options.setSelected(selected);
	}
	
	public boolean isSelected() {
		return options.isSelected();
	}
	
    public Rect getScreenRect() {
        return screenRect;
    }
	
    // --------------
    // OVERRIDE
    // --------------
    
    @Override
    public void reset() {
        screenRect = null;
        options = null;
        super.reset();
    }
    
    // recompute bounds after the position changes
    private void updateBounds() {
        // A null position leaves bounds null, so the marker has no extent.
        bounds = null;
        if(options.getPosition() != null) {
            bounds = new GeoBoundary(options.getPosition(), options.getPosition());
        }
    }
    
    // drawing
	@Override
	public void draw(Canvas canvas, com.jalrolix.maps.MapView mapView, MapProjection projection, GeoBoundary viewBounds) {
		// display this icon?
		if(options.getPosition() == null || !options.isVisible()) {
			return;
		}
		
		// on screen?
		GeoPoint pos = options.getPosition();
		// Skips markers outside the visible area before any projection work.
		if(!viewBounds.containsPoint(pos)) return;
		Bitmap icon = getIcon();
		
		// draw
		Point screenPt = projection.geoToPixel(pos);
		Point offset = options.getOffset();
		if(offset != null) {
		    screenPt.x -= offset.x;
		    screenPt.y -= offset.y;
		} else {
		    // Without an offset the icon's bottom centre lands on the point: a 20x30 icon
		    // projected to (100,200) is drawn from (90,170), giving screenRect (90,170,110,200).
		    screenPt.x -= (icon.getWidth() / 2);
	        screenPt.y -= icon.getHeight();
		}

		screenRect = new Rect(screenPt.x, screenPt.y, screenPt.x + icon.getWidth(), screenPt.y + icon.getHeight());
		canvas.drawBitmap(icon, screenPt.x, screenPt.y, paint);
	}

	// --------------
	// EVENT HANDLING
	// --------------	
	@Override
	public boolean hitTest(Point screenPt, GeoPoint mapPt) {
	    return false;
	}
}
