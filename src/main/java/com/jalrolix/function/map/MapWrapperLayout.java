/*
 * Wraps a Google map so that a view drawn as a marker's info window can still receive touches.
 * While that window is shown, each touch is also handed to the view, in the view's own
 * coordinates, if the view implements OnTouchListener. setMapAndOffset and setMarkerAndView must
 * both be called first; until then touches pass through unchanged.
 */
package com.jalrolix.function.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;

@SuppressLint("Recycle")
public class MapWrapperLayout extends RelativeLayout {
    private GoogleMap googleMap;

    private int yOffset;

    private Marker marker;

    private View infoWindowView;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * yOffset is the gap in pixels between the marker's screen point and the bottom of the info
     * window, as used by the translation in dispatchTouchEvent.
     */
    public void setMapAndOffset(GoogleMap googleMap, int yOffset) {
        this.googleMap = googleMap;
        this.yOffset = yOffset;
    }

    public void setMarkerAndView(Marker marker, View view) {
        this.marker = marker;
        this.infoWindowView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean returnValue = false;

        // Touches are also forwarded to the info window only while the marker's info window is
        // shown and the map and view are set; all touches go to the normal dispatch.
        if (marker != null && marker.isInfoWindowShown() && googleMap != null
                && infoWindowView != null) {

            Projection projection = googleMap.getProjection();
            Point markerPoint = projection.toScreenLocation(marker.getPosition());

            // Shifts a copy so the origin lands at the info window's top-left corner, taking the
            // window as centred over the marker with its bottom yOffset above it. Example: a
            // marker at (300, 500), a 200x100 view and a yOffset of 20 give offsets (-200, -380),
            // so a touch at (250, 430) becomes (50, 50).
            MotionEvent translated = MotionEvent.obtain(ev);
            translated.offsetLocation(-markerPoint.x + (infoWindowView.getWidth() / 2), -markerPoint.y
                    + infoWindowView.getHeight() + yOffset);

            float translatedX = translated.getX();
            float translatedY = translated.getY();
            // Bounds are strict, so a touch exactly on an edge is not forwarded; the view receives
            // a null source view.
            if (translatedX > 0 && translatedY > 0
                    && translatedX < infoWindowView.getWidth()
                    && translatedY < infoWindowView.getHeight()) {
                if (infoWindowView instanceof OnTouchListener) {
                    ((OnTouchListener) infoWindowView).onTouch(null,
                            translated);
                }
                // After forwarding to the info window the touch is still dispatched normally,
                // and that result is returned.
            }
            returnValue = super.dispatchTouchEvent(ev);
        } else {
            returnValue = super.dispatchTouchEvent(ev);
        }

        return returnValue;
    }
}
