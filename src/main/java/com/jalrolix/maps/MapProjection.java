package com.jalrolix.maps;

import android.graphics.Point;

import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.tile.MapConfig;
import com.jalrolix.maps.tile.MapUrls;

/**
 * Converts between coordinates and the pixels of a map view for one centre, zoom level and view
 * size. The map is a plain latitude/longitude grid (EPSG:4326) of 256-pixel tiles, each covering
 * 256 * RESOLUTIONS[zoom] degrees, drawn (int) (256 * scale) pixels wide; the conversions match
 * the tile placement of TileUtils.getTilesForView, so shapes and markers sit on the tiles.
 */
public class MapProjection {
	private final double centerLat;
	private final double centerLng;
	/** Degrees covered by one tile. */
	private final double tileSpan;
	/** Pixels one tile is drawn with. */
	private final int tileSize;
	/** Degrees from the centre to the left and to the top edge of the view. */
	private final double halfWidthSpan;
	private final double halfHeightSpan;

	private static final TileProvider provider = new TileProvider();

	MapProjection(GeoPoint center, int zoom, int width, int height) {
		this.centerLat = center.getLatitude();
		this.centerLng = center.getLongitude();
		this.tileSpan = 256 * MapUrls.TileConstants.RESOLUTIONS[zoom];
		this.tileSize = (int) (256 * MapConfig.getScale());
		// the view extent as TileUtils.getTilesForView works it out
		double resolution = MapUrls.TileConstants.RESOLUTIONS[zoom] / MapConfig.getScale();
		this.halfWidthSpan = width / 2.0 * resolution;
		this.halfHeightSpan = height / 2.0 * resolution;
	}

	/** Degrees per pixel, along both axes. */
	double degreesPerPixel() {
		return tileSpan / tileSize;
	}

	private double left() {
		return centerLng - halfWidthSpan;
	}

	private double top() {
		return centerLat + halfHeightSpan;
	}

	/**
	 * Pixel of the view where the point is drawn; it may lie outside the view.
	 */
	public Point geoToPixel(GeoPoint point) {
		double x = (point.getLongitude() - left()) / degreesPerPixel();
		double y = (top() - point.getLatitude()) / degreesPerPixel();
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public GeoPoint pixelToGeo(int x, int y) {
		return new GeoPoint(top() - y * degreesPerPixel(), left() + x * degreesPerPixel());
	}

	public GeoPoint pixelToGeo(Point pixel) {
		return pixelToGeo(pixel.x, pixel.y);
	}

	/**
	 * Pixels a distance in metres takes on the map, measured along a meridian (where a degree is
	 * the same length everywhere).
	 */
	public float metersToPixels(double meters) {
		double metersPerDegree = Math.PI * MapUrls.TileConstants.EARTH_RADIUS_M / 180.0;
		return (float) (meters / metersPerDegree / degreesPerPixel());
	}

	public TileProvider getProvider() {
		return provider;
	}

	/**
	 * The tile service of the map: it covers the valid latitude/longitude range of the grid.
	 */
	public static class TileProvider {
		public boolean isInBounds(GeoBoundary boundary) {
			return boundary != null && MapUrls.isValidLatLng(boundary.getSouthWest())
					&& MapUrls.isValidLatLng(boundary.getNorthEast());
		}
	}
}
