// Stand-in for Google Play services maps (not served in a usable form): Projection between
// LatLng and screen pixels. Web-Mercator: the world is 256 dp wide at zoom 0 and doubles with each
// zoom level; the camera target sits at the centre of the map view minus its padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private static final double MAX_LAT = 85.05112878;

    private final LatLng target;
    private final double worldSize;
    private final double centreX, centreY;

    /**
     * Only target, zoom and centre are taken; the real projection also follows the camera's
     * bearing and tilt, which this one never rotates or tilts for.
     */
    Projection(LatLng target, float zoom, float tileSize, double centreX, double centreY) {
        this.target = target;
        this.worldSize = worldSize(tileSize, zoom);
        this.centreX = centreX;
        this.centreY = centreY;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - worldX(target.longitude);
        if (dx > 0.5) dx -= 1.0; // take the shorter way round the world
        if (dx < -0.5) dx += 1.0;
        double dy = worldY(location.latitude) - worldY(target.latitude);
        return new Point((int) Math.round(centreX + dx * worldSize), (int) Math.round(centreY + dy * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(target.longitude) + (point.x - centreX) / worldSize;
        double y = worldY(target.latitude) + (point.y - centreY) / worldSize;
        return new LatLng(latitudeOf(y), x * 360.0 - 180.0);
    }

    static double worldSize(float tileSize, float zoom) {
        return tileSize * Math.pow(2.0, zoom);
    }

    /** 0..1 across the world, west to east. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 down the world, north to south. */
    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        double n = Math.PI * (1 - 2 * worldY);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
