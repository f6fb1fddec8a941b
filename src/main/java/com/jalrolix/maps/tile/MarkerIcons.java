/*
 * Loads marker bitmaps from drawable resources through MapConfig.context. The string overload
 * first resolves a drawable name to a resource id and then decodes that id.
 */
package com.jalrolix.maps.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MarkerIcons {

    public static Bitmap getDefaultMarker() {
        return MarkerIcons.loadMarkerBitmap("vtmap_ic_marker_default");
    }

    public static Bitmap loadMarkerBitmap(int resourceId) {
        return BitmapFactory.decodeResource(MapConfig.context.getResources(), resourceId, null);
    }

    public static Bitmap loadMarkerBitmap(String resourceId) {
        int id = MapConfig.getDrawableId(resourceId);
        return MarkerIcons.loadMarkerBitmap(id);
    }

}
