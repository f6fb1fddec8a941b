/*
 * Holds map settings in static fields and forwards some setters to MapUrls state. The context
 * field must be set before any resource lookup, because those methods dereference it directly. The
 * opacity and cache-size setters ignore values outside their range, and configure ignores empty
 * arguments, so earlier settings stay in place.
 */
package com.jalrolix.maps.tile;

import android.content.Context;
import android.util.Log;

public class MapConfig {
    public static Context context = null;
    public static String sdkKey = null;
    public static String clientId = null;
    public static int opacityPercent = 0;
    public static int displayMode = 0;
    public static float density = 1.0f;


    public static String getBasePackage() {
        return "com.jalrolix.maps";
    }

    /**
     * Returns density only while MapUrls.networkEnabled is true, which setDensityEnabled sets;
     * otherwise the scale stays 1.0.
     */
    public static float getScale() {
        float scale = 1.0f;
        if (MapUrls.networkEnabled) {
            scale = density;
        }
        return scale;
    }

    public static float getDensity() {
        return density;
    }

    public static int toPixels(int zoomLevel) {
        // The cast truncates, so 5 at density 1.5 gives 7.5 and returns 7.
        int pixels = (int)(zoomLevel * getDensity());
        return pixels;
    }

    public static int getDrawableId(String drawableId) {
        // Android returns 0 from getIdentifier when no drawable has this name.
        int resId = context.getResources().getIdentifier(drawableId, "drawable", context.getPackageName());
        return resId;
    }

    public static int getStyleableId(String styleableId) {
        int resId = context.getResources().getIdentifier(styleableId, "styleable", context.getPackageName());
        return resId;
    }

    public static String getStringOrDefault(String value, String defaultValue) {
        String s = defaultValue;
        try {
            int id = context.getResources().getIdentifier(value, "string",
                    context.getPackageName());
            // An unknown name gives id 0, so getString throws and the catch keeps defaultValue.
            s = context.getString(id);
        } catch (Exception e) {
            logWarning("Resource '" + value + "' not found. Default value is used.");
        }
        return s;
    }

    public static void logError(Object message) {
        if (message == null) {
            Log.e("VTMap", "null");
        } else {
            Log.e("VTMap", message.toString());
        }
    }

    public static void logWarning(Object message) {
        if (message == null) {
            Log.w("VTMap", "null");
        } else {
            Log.w("VTMap", message.toString());
        }
    }

    public static void configure(String apiKey, String clientId, int serverType) {
        // If either argument is null or empty, this returns before MapUrls.setServer, so no server
        // is set.
        if (apiKey == null || apiKey.length() == 0) return;
        if (clientId == null || clientId.length() == 0) return;
        MapUrls.setServer(apiKey, clientId, serverType);
        return;
    }

    /**
     * Đặt mức độ trong suốt của bản đồ
     * @param percent 0-100
     */
    public static void setOpacity(int percent) {
        // The range 0 to 100 is inclusive, so 150 or -1 leaves opacityPercent unchanged.
        if (percent >= 0 && percent <= 100) {
            opacityPercent = percent;
        }
        return;
    }

    /**
     * Đặt số điểm tối đa được lưu trong cache
     * @param maxPoints 0-1000
     */
    public static void setMaxPoints(int maxPoints) {
        // Values outside 0 to 1000 leave MapUrls.CacheConfig.capacity unchanged.
        if (maxPoints >= 0 && maxPoints <= 1000) {
            MapUrls.CacheConfig.capacity = maxPoints;
        }
        return;
    }

    public static int getMaxPoints() {
        return MapUrls.CacheConfig.capacity;
    }

    public static void setDebug(boolean value) {
        MapUrls.debugMode = value;
    }

    public static void setDensityEnabled(boolean value) {
        MapUrls.networkEnabled = value;
    }
}
