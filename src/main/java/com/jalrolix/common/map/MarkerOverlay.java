/*
 * Keeps an Android view pinned to a map coordinate. draw projects the options' position to screen
 * pixels and lays the view out around it by anchor and offsets, without painting on the canvas.
 * The overlay's bounds are a zero-size box at that position, recomputed by the constructors and
 * setPosition.
 */
package com.jalrolix.common.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.jalrolix.maps.MapProjection;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.overlay2.Overlay;

public class MarkerOverlay extends Overlay {
	public static final int ANCHOR_BOTTOM=0;
	public static final int ANCHOR_CENTER=1;
	public static final int ANCHOR_TOP=2;
	private int anchor=ANCHOR_BOTTOM;
	//relative offset from point
	private int offsetX,offsetY;
	private MarkerOptions2 options = null;
	private View view;
	/**
	 * This constructor leaves view null, so draw does nothing until setView is called.
	 */
	public MarkerOverlay(Context context,MarkerOptions2 opt){
		if(opt!=null)
			options = opt;
		else
			options = new MarkerOptions2();
		updateBounds();
	}
	public MarkerOverlay(View view,MarkerOptions2 opt){
		this.view = view;
		if(opt!=null)
			options = opt;
		else
			options = new MarkerOptions2();
		updateBounds();
	}
	private void updateBounds(){
		bounds = null;
		if(options.getPosition()!=null)
			bounds = new GeoBoundary(options.getPosition(), options.getPosition());
	}
	public void setOptions(MarkerOptions2 options){
		this.options = options;
	}
	public View getView(){
		return view;
	}
	public void setView(View view){
		this.view = view;
	}
	public void setPosition(GeoPoint gp){
		options.setPosition(gp);
		updateBounds();
	}
	public GeoPoint getPosition(){
		return options.getPosition();
	}
	public boolean isVisible(){
		return options.isVisible();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapview, MapProjection projection,
			GeoBoundary bound) {
		if(options.getPosition() != null && options.isVisible() && view!=null) {
			GeoPoint geo = options.getPosition();
			anchor = options.getAnchor();
			offsetX = options.getOffsetX();
			offsetY = options.getOffsetY();
			//Screen position of the marker
			Point screenPoint = projection.geoToPixel(geo);
			// Uses the measured size, so the view must already be measured; an unmeasured view
			// reports zero and is laid out as an empty box.
			int w=view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			int left,top;
			// Example: with screen point (200, 300) and a 40 by 60 view, the centre anchor gives
			// left 180, top 270; the top anchor gives left 200, top 240; the bottom anchor gives
			// left 180, top 240. The offsets are added after this.
			if(anchor==ANCHOR_CENTER){
				left = screenPoint.x - w/2;
				top = screenPoint.y-h/2 ;
			}else if(anchor==ANCHOR_TOP){
				left = screenPoint.x ;
				top = screenPoint.y-h;
			}else{
				//anchor==ANCHOR_BOTTOM
				left = screenPoint.x - w/2;
				top = screenPoint.y-h ;
			}
			left+=offsetX;
			top+=offsetY;
			view.layout(left, top, left+w, top+h);
		}
		
	}
	@Override
	public boolean hitTest(Point pixPoint, GeoPoint geoPoint) {
		return false;
	}
	

}
