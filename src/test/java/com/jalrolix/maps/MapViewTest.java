/*
 * Renders a MapView offscreen with tiles from the local server that AppLauncher.startServer
 * returns. The map carries a view marker in an overlay group, a bitmap marker in a draggable layer
 * and a stroked polygon. The test measures and lays out the map, then redraws it into a bitmap
 * until sample pixels show tile colour. It then checks marker and polygon pixels at positions the
 * map's own projection gives, and the polygon's area and perimeter. A second test checks that
 * route options end up as query parameters of the routing URL.
 */
package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.AppLauncher;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.map.MarkerOverlay;
import com.jalrolix.common.map.OverlayGroup;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.features.RouteOptions;
import com.jalrolix.maps.overlay.DraggableOverlay;
import com.jalrolix.maps.overlay.ShapeOverlay;
import com.jalrolix.maps.overlay2.PolygonOptions;
import com.jalrolix.maps.overlay2.PolygonOverlay;
import com.jalrolix.maps.tile.MapConfig;
import com.jalrolix.maps.tile.MapUrls;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A MapView with two markers, drawn with the stand-in server's tiles: a marker view in an overlay
 * group (centred on its point) and a bitmap marker in a marker layer (bottom centre on its point).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class MapViewTest {
    /**
     * The exact ARGB value that a pixel covered only by a loaded tile is expected to read.
     */
    private static final int TILE = 0xFFE5E3DF;

    @Test
    public void drawsTilesAndMarkers() throws Exception {
        Uri server = Uri.parse(AppLauncher.startServer());
        // Passes the parsed server address's scheme, host and port to MapConfig before any MapView
        // is built.
        MapConfig.configure(server.getScheme(), server.getHost(), server.getPort());
        Context context = RuntimeEnvironment.getApplication();

        MapView map = new MapView(context);
        map.setScaleControlEnabled(false);
        map.setCenter(new GeoPoint(21.0289, 105.8527));
        map.setZoom(12);
        GeoPoint shop = new GeoPoint(21.0350, 105.8450);
        GeoPoint customer = new GeoPoint(21.0200, 105.8600);

        View pin = new View(context);
        pin.setBackgroundColor(Color.RED);
        pin.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
        OverlayGroup group = new OverlayGroup();
        map.addOverlayGroup(group);
        MarkerOptions2 pinOptions = new MarkerOptions2().setPosition(shop);
        pinOptions.setAnchor(MarkerOverlay.ANCHOR_CENTER);
        group.addMarker(pin, pinOptions);

        Bitmap icon = Bitmap.createBitmap(16, 24, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        DraggableOverlay markers = new DraggableOverlay();
        map.addOverlayGroup(markers);
        // Fully qualified because the imported MarkerOptions2 is the common.map class, not this
        // overlay2 one.
        markers.createAndAddItem(new com.jalrolix.maps.overlay2.MarkerOptions2().setPosition(customer).setIcon(icon));

        // a square of 0.003 degrees, filled green and outlined black, south-west of the centre
        ShapeOverlay shapes = new ShapeOverlay();
        map.addOverlayGroup(shapes);
        PolygonOverlay square = shapes.addPolygon(new PolygonOptions().addPoint(new GeoPoint(21.021, 105.843))
                .addPoint(new GeoPoint(21.024, 105.843)).addPoint(new GeoPoint(21.024, 105.846)).addPoint(new GeoPoint(21.021, 105.846))
                .setFillColor(Color.GREEN).setStrokeColor(Color.BLACK).setStrokeWidth(6));

        // Exactly 480 by 360, the bitmap's size, so view pixels and bitmap pixels line up one to
        // one.
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 360);

        // the first draw asks for the tiles; they load on the tile loader's threads
        Bitmap shot = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        // The deadline is 20000 ms and each round sleeps 100 ms, so there are about 200 rounds at
        // most. If time runs out, the loop just ends and the assertions below report the failure.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Runs the work posted to the main looper, so each draw sees what arrived since the
            // last round.
            shadowOf(Looper.getMainLooper()).idle();
            // Clears the bitmap so pixels left from an earlier round cannot pass the check.
            shot.eraseColor(Color.TRANSPARENT);
            map.draw(new Canvas(shot));
            // Samples the top-left corner, the bottom-right corner (3 px in from each edge of 480
            // by 360) and the centre.
            if (shot.getPixel(2, 2) == TILE && shot.getPixel(477, 357) == TILE && shot.getPixel(240, 180) == TILE) break;
        }
        // Written before the assertions so the last frame is on disk even when one fails.
        File png = new File("target/mapview.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Gives the same geo-to-pixel mapping the map drew with, so the marker and polygon checks
        // follow the map's centre and zoom.
        MapProjection projection = map.createTileSource();
        Point a = projection.geoToPixel(shop);
        Point b = projection.geoToPixel(customer);
        assertEquals(TILE, shot.getPixel(2, 2));
        assertEquals(TILE, shot.getPixel(477, 357));
        assertEquals(TILE, shot.getPixel(240, 180));
        assertEquals(Color.RED, shot.getPixel(a.x, a.y));
        // The 16 px pin centred on a reaches 8 px to the right, so a.x + 12 falls 4 px outside it,
        // on the tile.
        assertEquals(TILE, shot.getPixel(a.x + 12, a.y));
        // The 24 px high icon has its bottom centre on b, so b.y - 12 is halfway up the icon.
        assertEquals(Color.BLUE, shot.getPixel(b.x, b.y - 12));
        // 4 px below the anchor lies below the icon, so only the tile shows there.
        assertEquals(TILE, shot.getPixel(b.x, b.y + 4));
        // The midpoint of the square: 21.0225 lies halfway between 21.021 and 21.024, and 105.8445
        // halfway between 105.843 and 105.846.
        Point inside = projection.geoToPixel(new GeoPoint(21.0225, 105.8445));
        // Same latitude on the west side, longitude 105.843, where the 6 px stroke is drawn.
        Point edge = projection.geoToPixel(new GeoPoint(21.0225, 105.843));
        assertEquals(Color.GREEN, shot.getPixel(inside.x, inside.y));
        assertEquals(Color.BLACK, shot.getPixel(edge.x, edge.y));
        // 334 m by 311 m: its area in square metres, its perimeter in metres
        assertEquals(103900, square.getArea(), 1000);
        // 2 × (334 + 311) = 1290, while 334 × 311 = 103874 lies within the 1000 tolerance of
        // 103900.
        assertEquals(1290, square.getPerimeter(), 5);
    }

    /** A route asks the server for its turn instructions and its path as its options say. */
    @Test
    public void routingUrlCarriesItsOptions() {
        String url = MapUrls.getRoutingUrl(new GeoPoint(21.00, 105.80), new GeoPoint(21.01, 105.81),
                new RouteOptions().setReturnInstructions(true).setReturnPath(false));
        // Instructions on gives instruction=true and the path off gives alt=false. The URL is the
        // failure message, so a mismatch shows the whole URL.
        assertTrue(url, url.endsWith("&instruction=true&alt=false"));
    }
}
