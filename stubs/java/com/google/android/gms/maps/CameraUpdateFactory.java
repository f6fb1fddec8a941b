// Stand-in for Google Play services maps (not served in a usable form): CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** A position built without a target keeps the current target and only zooms. */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return CameraUpdate.to(cameraPosition.target, cameraPosition.zoom);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return CameraUpdate.to(latLng, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return CameraUpdate.to(latLng, zoom);
    }

    /**
     * Centres on the bounds and takes the largest zoom at which they fit into width x height less
     * padding on every side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public void apply(GoogleMap map) {
                double x0 = Projection.worldX(bounds.southwest.longitude), x1 = Projection.worldX(bounds.northeast.longitude);
                double y0 = Projection.worldY(bounds.northeast.latitude), y1 = Projection.worldY(bounds.southwest.latitude);
                // Bounds whose southwest longitude exceeds the northeast one (crossing the
                // antimeridian) are measured the long way round and centred on the far side here,
                // whereas the Maps SDK fits the short span across 180 degrees.
                double spanX = Math.abs(x1 - x0) * map.tileSize(), spanY = Math.abs(y1 - y0) * map.tileSize();
                double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
                float zoom = GoogleMap.MAX_ZOOM;
                if (spanX > 0 || spanY > 0) {
                    double scale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
                    zoom = (float) (Math.log(scale) / Math.log(2));
                }
                LatLng centre = new LatLng(Projection.latitudeOf((y0 + y1) / 2), (x0 + x1) / 2 * 360.0 - 180.0);
                map.setCamera(centre, zoom);
            }
        });
    }
}
