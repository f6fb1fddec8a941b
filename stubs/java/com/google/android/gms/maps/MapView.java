// Stand-in for Google Play services maps (not served in a usable form): MapView, a plain
// FrameLayout that draws a blank map background with a light graticule and the markers of its
// GoogleMap (icon bitmap anchored at its bottom centre, or a dot), at the points the map's
// Projection gives. A tap on a marker goes to the marker click listener (default: open its info
// window and centre on it), a tap elsewhere to the map click listener; a drag pans the camera.
// The info window view from the InfoWindowAdapter is added as a child, above its marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker infoMarker;
    private View infoView;
    private GoogleMap.OnMapLoadedCallback loadedCallback;
    private boolean loaded;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        map = new GoogleMap(this);
    }

    /** Like the real map, the callback comes later, on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Empty, as are onResume, onPause and onLowMemory: the map here is built in the constructor
     * and needs none of these calls, while the real MapView does not work unless the activity's
     * lifecycle calls are passed on to it.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            postLoaded();
        }
    }

    private void postLoaded() {
        final GoogleMap.OnMapLoadedCallback cb = loadedCallback;
        if (cb != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onMapLoaded();
                }
            });
        }
    }

    void onMapChanged() {
        requestLayout();
        invalidate();
    }

    Marker infoWindowMarker() {
        return infoMarker;
    }

    void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View v = null;
        if (map.infoWindowAdapter != null) {
            v = map.infoWindowAdapter.getInfoWindow(marker);
            if (v == null) {
                View contents = map.infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    detach(contents);
                    FrameLayout frame = new FrameLayout(getContext());
                    frame.setBackgroundColor(Color.WHITE);
                    int pad = dp(8);
                    frame.setPadding(pad, pad, pad, pad);
                    frame.addView(contents);
                    v = frame;
                }
            }
        }
        if (v == null) {
            return; // no title or snippet in the stand-in: nothing to show
        }
        detach(v);
        infoMarker = marker;
        infoView = v;
        // The adapter's view is added as a live child that keeps taking touches and redrawing,
        // whereas the real map renders the info window once as a still image.
        addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (infoView != null) {
            removeView(infoView);
        }
        infoView = null;
        infoMarker = null;
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoView != null && infoMarker != null) {
            Point p = map.getProjection().toScreenLocation(infoMarker.getPosition());
            int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
            int x = p.x - w / 2, y = p.y - markerHeight(infoMarker) - h;
            infoView.layout(x, y, x + w, y + h);
        }
        if (!loaded && getWidth() > 0 && getHeight() > 0) {
            loaded = true;
            postLoaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(237, 234, 226));
        drawGraticule(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(219, 68, 55));
                canvas.drawCircle(p.x, p.y - dp(6), dp(6), paint);
            }
        }
    }

    /** Lines every 10 degrees, or finer when zoomed in, so that panning and zooming show. */
    private void drawGraticule(Canvas canvas) {
        Projection projection = map.getProjection();
        LatLng topLeft = projection.fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = projection.fromScreenLocation(new Point(getWidth(), getHeight()));
        double span = Math.max(1e-6, Math.abs(bottomRight.longitude - topLeft.longitude));
        double step = Math.pow(10, Math.floor(Math.log10(span / 2)));
        if (step <= 0 || span / step > 40) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(214, 210, 200));
        for (double lng = Math.floor(topLeft.longitude / step) * step; lng <= bottomRight.longitude; lng += step) {
            float x = projection.toScreenLocation(new LatLng(topLeft.latitude, lng)).x;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (double lat = Math.floor(bottomRight.latitude / step) * step; lat <= topLeft.latitude; lat += step) {
            float y = projection.toScreenLocation(new LatLng(lat, topLeft.longitude)).y;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    Projection projection = map.getProjection();
                    Point centre = projection.toScreenLocation(map.getCameraPosition().target);
                    centre.offset(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
                    map.setCamera(projection.fromScreenLocation(centre), null);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    onTap(Math.round(event.getX()), Math.round(event.getY()));
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap(int x, int y) {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            int h = markerHeight(marker), w = markerWidth(marker);
            if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    map.setCamera(marker.getPosition(), null);
                }
                return;
            }
        }
        hideInfoWindow();
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    private int markerHeight(Marker marker) {
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
        return icon != null ? icon.getHeight() : dp(12);
    }

    private int markerWidth(Marker marker) {
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
        return icon != null ? icon.getWidth() : dp(12);
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
