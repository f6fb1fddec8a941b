/*
 * Groups marker overlays and gives each new group a z-index from a shared static counter. The
 * counter starts at 300 and rises by one per group, so groups created later get higher values.
 */
package com.jalrolix.common.map;

import android.view.View;

import com.jalrolix.maps.overlay.ItemOverlay;

/**
 * Du lieu ve layout group
 */
public class OverlayGroup extends ItemOverlay {
	private static volatile int defaultCapacity=300;
	private MarkerOverlay currentOverlay;
	protected int paddingX,paddingY;
	public OverlayGroup(){
		paddingX = 0;
		paddingY = 0;
		zIndex= getDefaultCapacity();
		setDefaultCapacity(getDefaultCapacity()+1);
		nextZIndex--;
	}
	public static int getDefaultCapacity() {
		return defaultCapacity;
	}

	public static void setDefaultCapacity(int defaultCapacity) {
		OverlayGroup.defaultCapacity = defaultCapacity;
	}
	
	/**
	 * A null opt adds nothing and returns null; the marker view reaches the map only if the group
	 * is already attached to one.
	 */
	public MarkerOverlay addMarker(View markerView,MarkerOptions2 opt){
		if(opt == null){
			return null;
		}
		else{
			currentOverlay = new MarkerOverlay(markerView, opt);
			this.addItem(currentOverlay);
			if(getMapView()!=null){
				getMapView().addView(markerView);
			}
			return currentOverlay;
		}
	}
	public MarkerOverlay getCurrentOverlay(){
		return currentOverlay;
	}
}
