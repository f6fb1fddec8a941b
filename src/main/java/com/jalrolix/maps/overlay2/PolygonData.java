package com.jalrolix.maps.overlay2;

/**
 * Polygon settings for ShapeOverlay.addPolygon; the same settings as PolygonOptions.
 */
public class PolygonData extends PolygonOptions {
}
