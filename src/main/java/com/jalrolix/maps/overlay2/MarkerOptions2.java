/*
 * Holds the settings of one map marker (position, title, multi-line snippet, pixel offset, icon,
 * visibility and selection) in a mutable builder whose setters return the same object for
 * chaining. MarkerOverlay reads these values on every draw, so changes made after construction
 * show on the next frame.
 */
package com.jalrolix.maps.overlay2;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.jalrolix.maps.geo.GeoPoint;

public class MarkerOptions2 {
    protected GeoPoint position = null;
    protected String title = null;
    protected String snippet = null; // multi-line
    /**
     * When set, the icon's top-left corner is placed this many pixels left of and above the
     * projected position; when null, MarkerOverlay centres the icon horizontally with its bottom
     * edge on the point.
     */
    protected Point offset = null; // pixel: will override image anchor
    protected Bitmap icon = null;
    /**
     * New markers draw by default, and selection starts off.
     */
    protected boolean visible = true;
    protected boolean selected = false;
    
    public MarkerOptions2() {
        
    }

    // setter
    // noi sung quan voi setter -> luon tra ve doi tuong minh dang goi
    public MarkerOptions2 setPosition(GeoPoint position) {
        this.position = position;
        return this;
    }

    public MarkerOptions2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions2 setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions2 setOffset(Point offset) {
        this.offset = offset;
        return this;
    }

    public MarkerOptions2 setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions2 setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions2 setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    // getter
    public GeoPoint getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Point getOffset() {
        return offset;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }
}
