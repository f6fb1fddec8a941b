/*
 * Holds one map tile: its geographic boundary, its screen rectangle, zoom level, grid row and
 * column, key and flags, each with a plain getter and setter. The constructor takes the northeast
 * and southwest corners as separate numbers and builds the boundary from them. toString reports
 * boundary, rect, zoom, row and column, but leaves out key and flags.
 */
package com.jalrolix.maps.tile;

import android.graphics.RectF;

import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;

public class MapTile
{
    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace the
     * boundary directly without going through setBoundary.
     */
    GeoBoundary bounds;
    private String key;
    private int zoomLevel;
    private RectF rect;
    private int row;
    private int column;
    private int flags;

    public MapTile(double neLat, double neLng, double swLat, double swLng, String key, int zoomLevel, RectF rect, int row, int column, int flags)
    {
        // The arguments arrive northeast first, but GeoBoundary is built with the southwest point
        // first and the northeast point second.
        this.bounds = new GeoBoundary(new GeoPoint(swLat, swLng), new GeoPoint(neLat, neLng));
        this.key = key;
        this.zoomLevel = zoomLevel;
        this.rect = rect;
        this.row = row;
        this.column = column;
        this.flags = flags;
    }

    public RectF getRect()
    {
        return rect;
    }

    public void setRect(RectF rect)
    {
        this.rect = rect;
    }

    public GeoBoundary getBoundary()
    {
        return bounds;
    }

    public void setBoundary(GeoBoundary bounds)
    {
        this.bounds = bounds;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public int getZoomLevel()
    {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel)
    {
        this.zoomLevel = zoomLevel;
    }

    public int getRow()
    {
        return row;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public int getColumn()
    {
        return column;
    }

    public void setColumn(int column)
    {
        this.column = column;
    }

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    @Override public String toString()
    {
        String result = "MapTile[";

        // Null checks let a tile with no boundary or rect still print, as the word null, instead
        // of throwing.
        result += ("boundary: " + (bounds != null ? bounds.toString() : "null"));
        result += (", rect=" + (rect != null ? rect.toString() : "null"));
        result += (", zoomLevel=" + zoomLevel);
        result += (", row=" + row);
        result += (", column=" + column);
        result += "]";

        return result;
    }
}
