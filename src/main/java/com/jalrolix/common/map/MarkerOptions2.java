/*
 * Holds a marker's position, visibility, anchor and pixel offsets, which MarkerOverlay reads when
 * it draws. The defaults are visible, bottom anchor, zero offsets and no position.
 */
package com.jalrolix.common.map;

import com.jalrolix.maps.MapOptions;
import com.jalrolix.maps.geo.GeoPoint;

public class MarkerOptions2 extends MapOptions{
	private boolean visible=true;
	private int anchor=MarkerOverlay.ANCHOR_BOTTOM;
	private int offsetX,offsetY;
	private GeoPoint pos = null;
	public MarkerOptions2 setPosition(GeoPoint pos){
		this.pos = pos;
		return this;
	}
	public MarkerOptions2 setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}
	public GeoPoint getPosition(){
		return pos;
	}
	public boolean isVisible() {
		return visible;
	}
	/**
	 * Unlike setPosition and setVisible, this setter and the offset setters return the stored
	 * value rather than this, so they cannot be chained.
	 */
	public int setAnchor(int anchor){
		this.anchor = anchor;
		return anchor;
	}
	public int getAnchor(){
		return anchor;
	}
	public int setOffsetX(int offsetX){
		this.offsetX = offsetX;
		return this.offsetX;
	}public int setOffsetY(int offsetY) {
		this.offsetY = offsetY;
		return offsetY;
	}
	public int getOffsetX() {
		return offsetX;
	}
	public int getOffsetY() {
		return offsetY;
	}
}
