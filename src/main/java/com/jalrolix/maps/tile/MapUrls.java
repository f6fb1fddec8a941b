/*
 * Builds request URLs for a remote map service: WMS tile images, address lookup, geocoding, nearby
 * and in-bounds search, routing, administrative-area lookups and images. Each builder starts from
 * buildServiceUrl, which caches the protocol, host and port prefix in baseUrl and appends the
 * service path plus the appid and k parameters from MapConfig. The builder then appends its own
 * parameters by string concatenation. setServer rewrites the shared ServerConfig fields and clears
 * baseUrl so the next call rebuilds the prefix. The class also holds process-wide mutable settings
 * and nested constant groups, which isValidLatLng uses for its coordinate limits.
 */
package com.jalrolix.maps.tile;

import com.jalrolix.maps.features.AdminLevel;
import com.jalrolix.maps.features.PoiCategory;
import com.jalrolix.maps.features.RouteOptions;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MapUrls
{
    /**
     * Both timeouts are in milliseconds, so 30000 is 30 seconds.
     */
    public static final int CONNECT_TIMEOUT_MS = 30000;
    public static final int READ_TIMEOUT_MS = 30000;
    public static final int BUFFER_SIZE = 10240;

    /**
     * These statics are public and non-final, so any class can change them and every reader sees
     * the change.
     */
    public static boolean cacheEnabled = true;
    public static int requestCount = 0;
    public static int maxCacheSize = 1000;
    public static int retryLimit = 5;
    public static boolean networkEnabled = true;
    public static int errorCount = 0;
    /**
     * GeoPoint takes latitude first, then longitude, as in the MapTile constructor.
     */
    public static GeoPoint DEFAULT_CENTER = new GeoPoint(21.0289442, 105.852731);

    public static boolean debugMode = false;

    // ARGB 0xFFE5E3DF
    public static int TILE_BACKGROUND_COLOR = 0xFFE5E3DF;

    public static int DEFAULT_MODE = 1;
    public static float LINE_WIDTH = 5;
    public static float EPSILON = 0.01f;

    public static final float ZOOM_STEP = 0.05f;
    public static final String TILE_TYPE = "tile";
    public static final double SCALE_FACTOR = 8.0;

    public static final int RETRY_OVERLAP = 2;
    public static final float MIN_DISTANCE_M = 200.0f;
    public static final float MAX_DISTANCE_M = 5000.0f;
    private static final String WAYPOINT_SEPARATOR = ";";
    public static final int MAX_LEVEL = 15;

    /**
     * A null value means the prefix must be rebuilt on the next buildServiceUrl call; setServer
     * resets it to null.
     */
    private static String baseUrl = null;

    // =============================
    // WMS

    public static String getWmsUrl(GeoBoundary boundary, int type)
    {
        String url = buildServiceUrl(ServerConfig.WMS_PATH);
        url += "&LAYERS=" + getLayerName(type);
        // %2F is the percent-encoded slash, so the server decodes this as image/png8.
        url += "&FORMAT=" + "image%2F" + WmsParams.FORMAT_PNG8;
        url += "&TILED=true";
        url += "&SERVICE=WMS";
        url += "&VERSION=1.1.1";
        url += "&REQUEST=GetMap";
        url += "&SRS=" + WmsParams.SRS_EPSG_4326;
        // Width and height both come from WmsParams.TILE_SIZE, giving a square 256 by 256 image.
        url += "&WIDTH=" + WmsParams.TILE_SIZE;
        url += "&HEIGHT=" + WmsParams.TILE_SIZE;
        // BBOX uses the longitude-first string, while the other builders use toLatLngString. A
        // null boundary throws NullPointerException here.
        url += "&BBOX=" + boundary.toLngLatString();
        return url;
    }

    // =============================
    // Geoprocessing

    public static String getAddressUrl(GeoPoint point)
    {
        String url = buildServiceUrl(ServerConfig.GEOPROCESSING_PATH);
        url += "&f=getaddr";
        url += "&pt=" + point.toLatLngString();
        return url;
    }

    public static String getMultiAddressUrl(ArrayList<GeoPoint> points)
    {
        String url = buildServiceUrl(ServerConfig.GEOPROCESSING_PATH);
        url += "&f=getmultiaddr";
        // All points go into one pt parameter, joined by TileUtils.joinPoints.
        url += "&pt=" + TileUtils.joinPoints(points);
        return url;
    }

    // =============================
    // Geocoding

    public static String getGeocodingUrl(String query, int offset, int limit)
    {
        String url = buildServiceUrl(ServerConfig.GEOCODING_PATH);
        // The query passes through encode, so a space becomes %20 rather than +.
        url += "&t=" + encode(query);
        url += "&off=" + offset;
        url += "&lm=" + limit;
        return url;
    }

    // =============================
    // Nearby search

    public static String getNearbySearchUrl(GeoPoint center, double radius, ArrayList<PoiCategory> flags, String keyword, int offset, int limit)
    {
        String url = buildServiceUrl(ServerConfig.GEOPROCESSING_PATH);
        url += "&f=search";
        url += "&pt=" + center.toLatLngString();
        url += "&r=" + radius;

        // A null list sends t=0, while an empty list sends an empty t=. For example, categories
        // with codes 3 and 7 give t=3,7.
        String types = "";
        if (flags != null)
        {
            for (int i = 0; i < flags.size(); i++)
            {
                if (i > 0) types += ",";
                types += flags.get(i).getCode();
            }
        }
        else
        {
            types = "0";
        }
        url += "&t=" + types;
        // The text parameter is skipped only for null; an empty keyword still adds &text=.
        if (keyword != null) url += "&text=" + encode(keyword);
        url += "&off=" + offset;
        url += "&lm=" + limit;
        return url;
    }

    /**
     * Same as getNearbySearchUrl, except the search area is a boundary in b rather than a centre
     * point and radius.
     */
    public static String getBoundsSearchUrl(GeoBoundary boundary, ArrayList<PoiCategory> flags, String keyword, int offset, int limit)
    {
        String url = buildServiceUrl(ServerConfig.GEOPROCESSING_PATH);
        url += "&f=search";
        url += "&b=" + boundary.toLatLngString();
        String types = "";
        if (flags != null)
        {
            for (int i = 0; i < flags.size(); i++)
            {
                if (i > 0) types += ",";
                types += flags.get(i).getCode();
            }
        }
        else
        {
            types = "0";
        }
        url += "&t=" + types;
        if (keyword != null) url += "&text=" + encode(keyword);
        url += "&off=" + offset;
        url += "&lm=" + limit;
        return url;
    }

    // =============================
    // Routing

    public static String getRoutingUrl(GeoPoint start, GeoPoint end, RouteOptions options)
    {
        String url = buildServiceUrl(ServerConfig.ROUTING_PATH);

        url += "&sp=" + start.toLatLngString();
        url += "&ep=" + end.toLatLngString();

        // A null options is replaced by a default RouteOptions so the getters below can be called.
        if (options == null) options = new RouteOptions();

        ArrayList<GeoPoint> waypoints = options.getWaypoints();
        // Each waypoint is followed by the separator, and the trailing one is then cut off. For
        // example, two points give A;B; and then A;B. This runs only for a non-empty list, so the
        // cut never removes the = of wp=.
        if (waypoints != null && !waypoints.isEmpty())
        {
            url += "&wp=";
            for (GeoPoint point : waypoints)
            {
                url += point.toLatLngString();
                url += WAYPOINT_SEPARATOR;
            }
            url = url.substring(0, url.length() - 1);
        }

        // The at parameter is added only when an algorithm is set.
        if (options.getAlgorithm() != null) url += "&at=" + options.getAlgorithm().getCode();
        String mode = options.getLabel();
        // The mode parameter is skipped when the label is null or empty.
        if (mode != null && mode.length() > 0) url += "&mode=" + mode;
        // Unlike the algorithm, the vehicle is not null-checked, so getVehicle must return a
        // value.
        url += "&tt=" + options.getVehicle().getCode();
        // Both flags are booleans and print as true or false.
        url += "&instruction=" + options.isReturnInstructions();
        url += "&alt=" + options.isReturnPath();
        return url;
    }

    // =============================
    // Administration services

    public static String getAdminCodeUrl(String area, AdminLevel level, int geocode)
    {
        String url = buildServiceUrl(ServerConfig.ADMIN_PATH);
        url += "&f=code";
        // The area code is percent-encoded, while level and geocode are sent as plain numbers.
        url += "&code=" + encode(area);
        url += "&l=" + level.getValue();
        url += "&rt=" + geocode;
        return url;
    }

    public static String getAdminPointUrl(GeoPoint point, AdminLevel level, int geocode)
    {
        String url = buildServiceUrl(ServerConfig.ADMIN_PATH);
        url += "&f=point";
        // The four admin builders differ only in f and in how the area is given: code, pt, pt with
        // r, or b.
        url += "&pt=" + point.toLatLngString();
        url += "&l=" + level.getValue();
        url += "&rt=" + geocode;
        return url;
    }

    public static String getAdminCircleUrl(GeoPoint point, double radius, AdminLevel level, int geocode)
    {
        String url = buildServiceUrl(ServerConfig.ADMIN_PATH);
        url += "&f=circle";
        url += "&pt=" + point.toLatLngString();
        url += "&r=" + radius;
        url += "&l=" + level.getValue();
        url += "&rt=" + geocode;
        return url;
    }

    public static String getAdminViewUrl(GeoBoundary boundary, AdminLevel level, int geocode)
    {
        String url = buildServiceUrl(ServerConfig.ADMIN_PATH);
        url += "&f=view";
        url += "&b=" + boundary.toLatLngString();
        url += "&l=" + level.getValue();
        url += "&rt=" + geocode;
        return url;
    }

    // =============================
    // Image service

    public static String getImageUrl(long code, boolean isThumbnail)
    {
        String url = buildServiceUrl(ServerConfig.IMAGE_PATH);
        url += "&id=" + code;
        // fullimage is the inverse of isThumbnail: a thumbnail request sends false.
        url += "&fullimage=" + (isThumbnail ? "false" : "true");
        return url;
    }

    public static String getLayerName(int type)
    {
        // Only type 1 selects Admin_02; every other value, including 0 or negatives, selects
        // Trans_02.
        return type == 1 ? "Admin_02" : "Trans_02";
    }

    private static String buildServiceUrl(String service)
    {
        if (baseUrl == null) {{
            baseUrl = ServerConfig.PROTOCOL + "://" + ServerConfig.HOST
                + (ServerConfig.PORT == 80 ? "" : ":" + ServerConfig.PORT) + "/";
        }}
        String url = baseUrl + service;
        // appid always comes first with ?, so every builder can add its own parameters starting
        // with &.
        url += "?appid=" + MapConfig.sdkKey;
        url += "&k=" + MapConfig.clientId;
        return url;
    }

    // =============================
    // Setters

    public static void setServer(String proto, String host, int port)
    {
        ServerConfig.PROTOCOL = proto;
        ServerConfig.HOST = host;
        ServerConfig.PORT = port;
        // Clearing the cached prefix makes the next URL use the new server values.
        baseUrl = null;
    }

    // =============================
    // Utils

    public static String encode(String input)
    {
        // URLEncoder writes spaces as +, which the replace turns into %20. A literal plus is
        // already encoded as %2B, so it is not touched. For example, main street becomes
        // main%20street.
        return URLEncoder.encode(input).replace("+", "%20");
    }

    //Kiểm tra toạ độ hợp lệ
    public static boolean isValidLatLng(GeoPoint point){
        if (point == null) {
            return false;
        }

        double lat = point.getLatitude();
        double lon = point.getLongitude();

        // Both ranges are inclusive, so points exactly on a limit, such as longitude 180.0, count
        // as valid.
        boolean inLatRange =
                lat >= TileConstants.MIN_LATITUDE && lat <= TileConstants.MAX_LATITUDE;

        boolean inLonRange =
                lon >= TileConstants.MIN_LONGITUDE && lon <= TileConstants.MAX_LONGITUDE;

        return inLatRange && inLonRange;
    }

    // =============================
    // Constants / Config

    private static class ServerConfig
    {
        /**
         * Non-final so that setServer can change them; since ServerConfig is private, setServer is
         * the only way in from outside.
         */
        static String PROTOCOL = "http";
        static String HOST = "geoserver.example";
        static int PORT = 80;

        /**
         * Paths have no leading slash because the cached prefix already ends with one.
         */
        static final String WMS_PATH = "VTMapService/wms";
        static final String GEOCODING_PATH = "VTMapService/geocoding";
        static final String GEOPROCESSING_PATH = "VTMapService/geoprocessing";
        static final String ROUTING_PATH = "VTMapService/routing";
        static final String ADMIN_PATH = "VTMapService/administrationService";
        static final String IMAGE_PATH = "VTMapService/imageService";
    }

    public static class CacheConfig
    {
        static final int TILE_POOL_SIZE = 200;
        static final int MIN_ZERO = 0;
        static final boolean ENABLE_DISK_CACHE = true;
        static final String MODE_NEW = "N";
        static final String MODE_PERSIST = "P";
        /**
         * 20 * 1024 * 1024 is 20,971,520 bytes; the trim value below is half of that.
         */
        static final long MAX_DISK_BYTES = 20 * 1024 * 1024;
        static final long TRIM_DISK_BYTES = 10 * 1024 * 1024;
        static final float CACHE_SCALE = 20.0f;
        static final int STATE_OFF = 0;
        static final int STATE_ON = 1;
        static final GeoBoundary VIETNAM_BOUNDS = new GeoBoundary(
            new GeoPoint(5.0, 102.144),
            new GeoPoint(23.392, 115.0)
        );
        public static int DEFAULT_CAPACITY = 32;
        /**
         * Copied from DEFAULT_CAPACITY once, when the class loads, so later changes to
         * DEFAULT_CAPACITY do not reach capacity.
         */
        public static int capacity = DEFAULT_CAPACITY;
        public static float LOAD_FACTOR = 0.3f;

        static String CACHE_INFO_FILE = "CacheInfo.txt";
        static String IMAGE_CACHE_DIR = "IMAGE_CACHE_MAP";
    }

    public interface WmsParams
    {
        /**
         * Interface fields are implicitly public, static and final, so these act as shared
         * constants.
         */
        int TILE_SIZE = 256;
        String FORMAT_PNG8 = "png8";
        String SRS_EPSG_4326 = "EPSG:4326";
    }

    public interface MeasureConstants
    {
        double SCALE_E6 = 1e6;
        int UNIT_METERS = 1;
        int UNIT_KILOMETERS = 2;
    }

    public interface ModeCodes
    {
        /**
         * The final modifier is implied for interface fields and changes nothing here.
         */
        final int MODE_0 = 0;
        final int MODE_1 = 1;
        final int MODE_2 = 2;
        final int MODE_3 = 3;
    }

    public interface TypeCodes
    {
        final int TYPE_1 = 1;
        final int TYPE_2 = 2;
        final int TYPE_10 = 10;
        final int TYPE_11 = 11;
    }

    public interface FlagValues
    {
        final int FLAG_OFF = 0;
        final int FLAG_ON = 1;
    }

    public interface CodeValues
    {
        final int CODE_0 = 0;
        final int CODE_1 = 1;
        final int CODE_2 = 2;
        final int CODE_3 = 3;
        final int CODE_4 = 4;
        final int CODE_5 = 5;
        final int CODE_6 = 6;
        final int CODE_7 = 7;
        final int CODE_8 = 8;
    }

    public interface KindValues
    {
        final int KIND_0 = 0;
        final int KIND_1 = 1;
        final int KIND_2 = 2;
        final int KIND_3 = 3;
        final int KIND_4 = 4;
        final int KIND_5 = 5;
        final int KIND_6 = 6;
        final int KIND_7 = 7;
        final int KIND_8 = 8;
    }

    public interface TileConstants
    {
        /**
         * isValidLatLng checks points against these four limits.
         */
        double MIN_LATITUDE = -85.05112878;
        double MAX_LATITUDE = 85.05112878;
        double MIN_LONGITUDE = -180.0;
        double MAX_LONGITUDE = 180.0;
        int EARTH_RADIUS_M = 6378137;
        float SCALE_MIN = 0.05f;
        float SCALE_MAX = 1.05f;
        /**
         * Matches the twenty entries of RESOLUTIONS, where index i holds 0.703125 / 2^i, for
         * example 0.3515625 at index 1. With 256-pixel tiles, level 0 is 180 degrees per tile.
         */
        int ZOOM_LEVEL_COUNT = 20;
        float ZERO_OFFSET = 0.0f;
        int MAX_ITEMS = 1000;

        // Degrees per pixel for each zoom level, halving at every level
        double[] RESOLUTIONS = new double[]{
            0.703125 / (double)(1 << 0),
            0.703125 / (double)(1 << 1),
            0.703125 / (double)(1 << 2),
            0.703125 / (double)(1 << 3),
            0.703125 / (double)(1 << 4),
            0.703125 / (double)(1 << 5),
            0.703125 / (double)(1 << 6),
            0.703125 / (double)(1 << 7),
            0.703125 / (double)(1 << 8),
            0.703125 / (double)(1 << 9),
            0.703125 / (double)(1 << 10),
            0.703125 / (double)(1 << 11),
            0.703125 / (double)(1 << 12),
            0.703125 / (double)(1 << 13),
            0.703125 / (double)(1 << 14),
            0.703125 / (double)(1 << 15),
            0.703125 / (double)(1 << 16),
            0.703125 / (double)(1 << 17),
            0.703125 / (double)(1 << 18),
            0.703125 / (double)(1 << 19)
        };
    }
}
