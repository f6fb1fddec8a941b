package com.jalrolix.maps.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.StatFs;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The Class TileUtils.
 */
public class TileUtils {

	/** The bitmap paint. */
	public static Paint bitmapPaint = null;

	/**
	 * Distance.
	 * 
	 * @param 	pt1 the pt1
	 * @param 	pt2 the pt2
	 * @return: double
	 */
	public static double distance(Point pt1, Point pt2) {
		return Math.sqrt((pt2.x - pt1.x) * (pt2.x - pt1.x) + (pt2.y - pt1.y) * (pt2.y - pt1.y));
	}

	/**
	 * Gets the tiles for view.
	 * 
	 * @param 	flags the flags
	 * @param 	center the center
	 * @param 	viewBounds the view bounds
	 * @param 	zoomLevel the zoom level
	 * @return: List<MapTile>
	 */
	public static List<MapTile> getTilesForView(
			int flags, 
			GeoPoint center, 
			Rect viewBounds, 
			int zoomLevel) {

		double halfWidth = viewBounds.width() / 2.0;
		double halfHeight = viewBounds.height() / 2.0;
		
		// Calculate tile boundary
		float scale = MapConfig.getScale();

		// The view extent in degrees is the pixel half size times the degrees-per-pixel of this
		// level, divided by the display scale. zoomLevel must be a valid index into RESOLUTIONS.
		double left = center.getLongitude() - halfWidth * MapUrls.TileConstants.RESOLUTIONS[zoomLevel] / scale;
		double right = center.getLongitude() + halfWidth * MapUrls.TileConstants.RESOLUTIONS[zoomLevel] / scale;
		double top = center.getLatitude() + halfHeight * MapUrls.TileConstants.RESOLUTIONS[zoomLevel] / scale;
		double bottom = center.getLatitude() - halfHeight * MapUrls.TileConstants.RESOLUTIONS[zoomLevel] / scale;
		
		double tileLongitudeSpan = 256 * MapUrls.TileConstants.RESOLUTIONS[zoomLevel];
		double tileLatitudeSpan = 256 * MapUrls.TileConstants.RESOLUTIONS[zoomLevel];

		// Tile size is truncated to whole pixels after scaling. With scale 1.5 it gives 384, and
		// with scale 1.33 it gives 340 rather than 340.48.
		float tileSize = (int) (256 * scale);

		// Calculate top left tile; the tile grid starts at longitude -180 and latitude -90
		int columnLeft = 0 + (int) Math.floor((left - (-180.0)) / tileLongitudeSpan);
		double tileLeft = -180.0 + columnLeft * tileLongitudeSpan;
		// Rows count up from latitude -90 and the top row is the tile whose top edge is at or
		// above "top". With the ceil, a view top lying exactly on a tile edge picks that tile,
		// with no extra row above it.
		int rowTop = 0 + (int) Math.ceil((top - (-90.0 + tileLatitudeSpan)) / tileLatitudeSpan);
		double tileTop = -90.0 + rowTop * tileLatitudeSpan;

		// Calculate left, top pixel coordinate for top left tile
		double xLeft = -(left - (-180.0)) / tileLongitudeSpan + columnLeft;
		double xLeftPx = Math.round(xLeft * tileSize);
		// This is a zero or negative offset that places the top row so that latitude "top" falls
		// at pixel y 0. The x offset is found the same way from the left column.
		double yTop = -(rowTop - (top - (-90.0 + tileLatitudeSpan)) / tileLatitudeSpan) * tileSize;
		double yTopPx = Math.round(yTop);

		// Calculate the boundary
		double tileRight = right + tileLongitudeSpan * 0;
		// The extra tile span below the view makes the loop, which tests each tile's bottom edge
		// y, also emit the partly visible bottom row.
		double tileBottom = bottom - tileLatitudeSpan - tileLatitudeSpan * 0;

		// Create list for tiles
		List<MapTile> tiles = new ArrayList<MapTile>();

		int row = 0, column = 0;
		// Rows run from north to south while pixel y increases. Tiles come out row by row, and row
		// and column restart at 0 for every call.
		for (double y = tileTop; y >= tileBottom; y -= tileLatitudeSpan) {
			double xPx = xLeftPx;

			for (double x = tileLeft; x <= tileRight; x += tileLongitudeSpan) {
				// Get key
				String key = MapUrls.getWmsUrl(new GeoBoundary(y, x, tileLatitudeSpan, tileLongitudeSpan), flags);
				MapTile tile = new MapTile(
						y + tileLatitudeSpan, 
						x + tileLongitudeSpan, 
						y, x, 
						key, zoomLevel,
						new RectF((float) xPx, (float) yTopPx, (float) xPx + tileSize, (float) yTopPx + tileSize), 
						row, column, 
						flags);
				tiles.add(tile);
				column++;

				xPx += tileSize;
			}

			row++;
			column = 0;

			yTopPx += tileSize;
		}
		return tiles;
	}

	/**
	 * Draw tile.
	 * 
	 * @param 	canvas the canvas
	 * @param 	bitmap the bitmap
	 * @param 	tile the tile
	 * @return: void
	 */
	public static void drawTile(
			Canvas canvas, 
			Bitmap bitmap, 
			MapTile tile) {
		
		canvas.save();
		if (bitmapPaint == null) {
			bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(true);
			bitmapPaint.setDither(true);
		}
		canvas.drawBitmap(bitmap, null, tile.getRect(), bitmapPaint);
		canvas.restore();
	}

	// This function finds whether zoomLevel in X(zoom level) or X + 1 (zoom level)
	// is the best-fit zoom level (for zoom level X) 
	/**
	 * Find zoom level.
	 * 
	 * @param 	scale the scale
	 * @param 	actualZoomLevel the actual zoom level
	 * @return: int
	 */
	public static int findZoomLevel(float scale, int actualZoomLevel) {
		int optimalZoomLevel = 0;

		double tileScale = MapUrls.TileConstants.RESOLUTIONS[actualZoomLevel];
		if(scale > 1) {
			// Stopping at length - 2 keeps optimalZoomLevel + 1 in range. When no pair brackets
			// the scale, the finest level is returned.
			for (optimalZoomLevel = actualZoomLevel; optimalZoomLevel < MapUrls.TileConstants.RESOLUTIONS.length - 2; optimalZoomLevel++) {
				float viewScale1 = (float)(tileScale / MapUrls.TileConstants.RESOLUTIONS[optimalZoomLevel]);
				float viewScale2 = (float)(tileScale / MapUrls.TileConstants.RESOLUTIONS[optimalZoomLevel + 1]);
				
				if (viewScale1 <= scale && scale <= viewScale2) {
					// Scale between 2 levels
					int delta = optimalZoomLevel - actualZoomLevel;
					// When the match is the current level or the next one, the nearer of the two
					// levels wins. A match further away is pushed one more level finer.
					if(delta <= 1) {
						// Two next level are close
						float d1 = scale - viewScale1;
						float d2 = viewScale2 - scale;
						if(d2 < d1) {
							optimalZoomLevel = optimalZoomLevel + 1;
						}
						return optimalZoomLevel;
					} else {
						return optimalZoomLevel + 1;
					}
				}
			}
			return MapUrls.TileConstants.RESOLUTIONS.length - 1;
		} else {
			// This starts at 1 so that optimalZoomLevel - 1 is a valid index. When nothing
			// matches, the coarsest level 0 is returned.
			for (optimalZoomLevel = 1; optimalZoomLevel < MapUrls.TileConstants.RESOLUTIONS.length; optimalZoomLevel++) {
				float viewScale1 = (float)(tileScale / MapUrls.TileConstants.RESOLUTIONS[optimalZoomLevel - 1]);
				float viewScale2 = (float)(tileScale / MapUrls.TileConstants.RESOLUTIONS[optimalZoomLevel]);
				
				if (viewScale1 <= scale && scale <= viewScale2) {
					// Scale between 2 levels
					int delta = actualZoomLevel - optimalZoomLevel;
					if(delta <= 1) {
						// Two next level are close
						float d1 = scale - viewScale1;
						float d2 = viewScale2 - scale;
						// Ties pick the coarser level here, while the zoom-in branch picks the
						// finer level only when it is strictly nearer.
						if(!(d2 < d1)) {
							optimalZoomLevel = optimalZoomLevel - 1;
						}
						return optimalZoomLevel;
					} else {
						return optimalZoomLevel - 1;
					}
				} 
			}
			return 0;
		}
	}

	/**
	 * Gets the pointer distance.
	 * 
	 * @param 	event the event
	 * @return: float
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static float getPointerDistance(MotionEvent event) {
		float value = 0;
		
		try {
			// Reflection reads the pointers at index 0 and 1. Any failure, including an event with
			// one pointer, is swallowed and gives a distance of 0.
			Method getXMethod = event.getClass().getDeclaredMethod("getX", new Class[] { int.class } );
			float x0 = (Float)getXMethod.invoke(event, 0);
			float x1 = (Float)getXMethod.invoke(event, 1);
			
			Method getYMethod = event.getClass().getDeclaredMethod("getY", new Class[] { int.class } );
			float y0 = (Float)getYMethod.invoke(event, 0);
			float y1 = (Float)getYMethod.invoke(event, 1);
			
			value = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
		} catch(Exception e) {
		}
		return value;
	}
	
	public static File getTileCacheFile(File baseDir, MapTile tile) throws NoSuchAlgorithmException {
		File result;
		
		// Tiles are grouped into folders by the integer quotient of their south-west corner over
		// 200 tile spans (256 * 200 = 51200 pixels) at this level. Negative indices use an N
		// prefix and positive ones a P prefix. The cast truncates toward zero, so -0.5 and 0.5
		// both fall in folder 0.
		int y = (int) (tile.getBoundary().getSouthWest().getLatitude() / (MapUrls.TileConstants.RESOLUTIONS[tile.getZoomLevel()] * 51200.0));
		int x = (int) (tile.getBoundary().getSouthWest().getLongitude() / (MapUrls.TileConstants.RESOLUTIONS[tile.getZoomLevel()] * 51200.0));
		String xDir = x < 0 ? ("N" + (-x)) : ("P" + x);
		String yDir = y < 0 ? ("N" + (-y)) : ("P" + y);
		
		File dir = new File(baseDir.getAbsolutePath() 
				+ File.separator
				+ MapUrls.getLayerName(tile.getFlags()) 
				+ File.separator 
				+ "LEVEL_" 
				+ tile.getZoomLevel() 
				+ File.separator
				+ yDir + "_" + xDir);
		// This returns null for tiles outside VIETNAM_BOUNDS, so callers must check before using
		// the file.
		if (MapUrls.CacheConfig.VIETNAM_BOUNDS.intersects(tile.getBoundary())) {
			if (!dir.exists()) {
				// If the directory cannot be created, the file goes straight into baseDir so the
				// tile can still be cached.
				if (!dir.mkdirs()) {
					MapConfig.logError((Object) ("Unable to create cache directory '" + dir.getAbsolutePath() + "'"));
					dir = baseDir;
				}
			}
			// The file name is the MD5 of the tile key, so tiles with equal keys share one file.
			result = new File(dir, md5(tile.getKey()));
		} else {
			// Tiles outside the cached region get no cache file
			result = null;
		}
		
		return result;
	}
	
	/*
	 * Get the MD5 message digest from a string
	 */

	/**
	 * Md5.
	 * 
	 * @param 	input the input
	 * @return: String
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 */
	public static String md5(String input) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(input.getBytes());
		byte[] bytes = md.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// toHexString drops leading zeros, so a byte below 0x10 gives one hex digit instead of
			// two and the name can be shorter than 32 characters. Existing cache file names depend
			// on this exact form, so changing it to zero-padded output would orphan every file
			// already cached.
			hexString.append(Integer.toHexString(0xFF & bytes[i]));
		}
		return hexString.toString();
	}
	
	/**
	 * Calculate sample size.
	 * 
	 * @param 	file the file
	 * @param 	reqWidth the req width
	 * @param 	reqHeight the req height
	 * @return: int
	 */
	public static int calculateSampleSize(final File file, final int reqWidth, final int reqHeight) {
		// A zero requested size means no downsampling, which also avoids dividing by zero.
		if(reqWidth == 0 || reqHeight == 0) {
			return 1;
		}
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options); 
		
		// The ratios round up, so a 1000 px image with 300 requested gives ceil(3.33) = 4. The
		// image is downsampled only when both ratios are above 1, and the larger one is used.
		final int heightRatio = (int) Math.ceil(options.outHeight / (double) reqHeight);
		final int widthRatio = (int) Math.ceil(options.outWidth / (double) reqWidth); 
		options.inSampleSize = 1;
		
		if (heightRatio > 1 && widthRatio > 1) { 
			if (heightRatio > widthRatio) { 
					options.inSampleSize = heightRatio; 
			} else { 
					options.inSampleSize = widthRatio; 
			}    
		}   
		return options.inSampleSize; 
	}
	
	/**
	 * Calculate sample size.
	 * 
	 * @param 	imageData the image data
	 * @param 	reqWidth the req width
	 * @param 	reqHeight the req height
	 * @return: int
	 */
	public static int calculateSampleSize(final byte[] imageData, final int reqWidth, final int reqHeight) {
		if(reqWidth == 0 || reqHeight == 0) {
			return 1;
		}
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		
		final int heightRatio = (int) Math.ceil(options.outHeight / (double) reqHeight);
		final int widthRatio = (int) Math.ceil(options.outWidth / (double) reqWidth); 
		options.inSampleSize = 1;
		
		if (heightRatio > 1 && widthRatio > 1) { 
			if (heightRatio > widthRatio) { 
					options.inSampleSize = heightRatio; 
			} else { 
					options.inSampleSize = widthRatio; 
			}    
		}   
		return options.inSampleSize; 
	}
	
	/**
	 * Download text.
	 * 
	 * @param 	queryTarget the query target
	 * @return: String
	 */
	public static String downloadText(String queryTarget) {
		// Collected response text
		StringBuilder builder = new StringBuilder();
		
		HttpClient client;
		HttpGet get;

		// Accept up to 30 seconds to get data
		final BasicHttpParams connectionParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(connectionParams, 30000);
		HttpConnectionParams.setSoTimeout(connectionParams, 30000);
		client = new DefaultHttpClient(connectionParams);
		get = new HttpGet(queryTarget);

		// The response body is decompressed by hand below, since this client does not do it for
		// this header.
		get.setHeader("Accept-Encoding", "gzip,deflate");
		
		try {
			HttpResponse getResponse = client.execute(get);
			final int statusCode = getResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				MapConfig.logError((Object) "Server response error when getting service data.");
				MapConfig.logError((Object) ("Server response error: statusCode=" + statusCode
						+ " (" + readErrorMessage(getResponse.getEntity().getContent()) + ")"));
			} else {
				boolean gzipped = false;
				Header[] headers = getResponse.getHeaders("Content-Encoding");
				if(headers != null && headers.length > 0) {
					for(int i = 0; i < headers.length; i++) {
						// Only a gzip encoding is unwrapped. A deflate body, although asked for in
						// the request header, is read as plain text.
						if(headers[i].getValue().indexOf("gzip") >= 0) {
							gzipped = true;
							break;
						}
					}
				}
				
				// Read result from the connection
				InputStream httpInputStream = getResponse.getEntity().getContent();
				InputStreamReader httpInputStreamReader;
				if(gzipped) {
					GZIPInputStream gzipInputStream = new GZIPInputStream(httpInputStream);
					httpInputStreamReader = new InputStreamReader(gzipInputStream);
				} else {
					httpInputStreamReader = new InputStreamReader(httpInputStream);
				}
				BufferedReader reader = new BufferedReader(httpInputStreamReader, 10240);
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine strips the line breaks, so the returned text has its lines joined
					// with no separator.
					builder.append(line);
				}
			}
		} catch (ConnectTimeoutException ctEx) {
			MapConfig.logError((Object) "Exception time out when getting service data.");
		} catch (Exception ex) {
			MapConfig.logError((Object) "Unable to read data when getting service data.");
			if(MapUrls.cacheEnabled) {
				ex.printStackTrace();
			}
		}

		// On a non-200 status, a timeout or an error, this returns an empty or partial string and
		// never null.
		return builder.toString();
	}
	
	/**
	 * Ground resolution.
	 * 
	 * @param 	latitude the latitude
	 * @param 	zoomLevel the zoom level
	 * @return: double
	 */
	public static double groundResolution(double latitude, int zoomLevel) {
		latitude = latitude * Math.PI / 180.0;
		// This gives metres per pixel on a Web Mercator style map of 256 << zoom pixels, scaled by
		// the display density. At the equator at zoom 0 with scale 1 it is about 156543 m.
		return Math.cos(latitude) * 2 * Math.PI * 6378137L / (MapConfig.getScale() * (256L << zoomLevel));
	}
	
	/**
	 * Decode polyline.
	 * 
	 * @param 	encodedPoints the encoded points
	 * @param 	precision the precision
	 * @return: ArrayList<GeoPoint>
	 */
	public static ArrayList<GeoPoint> decodePolyline(String encodedPoints, int precision) {
		// An empty string returns null rather than an empty list, and callers must handle that. A
		// null string throws here.
		if (encodedPoints.length() <= 0) {
			return null;
		}
		
		// Buffer variables
		int index = 0;
		final int length = encodedPoints.length();
		
		final ArrayList<GeoPoint> polyLine;
		
		switch(precision) {
		case 2: {
			// Polyline in precision = 2
			final int len = encodedPoints.length();
			int index2 = 0;

				polyLine = new ArrayList<GeoPoint>();

				// while not end of the String
				GeoPoint startPoint = null;
				while (index2 < len) {
					
					// Latitude first
					int b;
					int shift = 0;
					int result = 0;
					do {
						// A truncated string, where the last character still has the 0x20
						// continuation bit set, runs past the end and throws
						// StringIndexOutOfBoundsException. The same applies to every decode loop
						// in this class.
						b = encodedPoints.charAt(index2++) - 63;
						result |= (b & 0x1f) << shift;
						shift += 5;
					} while (b >= 0x20);
					// Zigzag decoding: an odd result is a negative value. For example result 3
					// gives ~1 = -2 and result 4 gives 2.
					int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

					// Longitude
					shift = 0;
					result = 0;
					do {
						b = encodedPoints.charAt(index2++) - 63;
						result |= (b & 0x1f) << shift;
						shift += 5;
					} while (b >= 0x20);
					int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

					// Create start point
					startPoint = new GeoPoint(dlat * 1E-6, dlng * 1E-6);
					// Only the first point is read here. The while is a guard that skips decoding
					// when the string is empty.
					break;
				}
				
				// Add start point
				if(startPoint != null) {
					polyLine.add(startPoint);
					GeoPoint nextPoint;
					while (index2 < len) {
						// next latitude point
						int b;
						int shift = 0;
						int result = 0;
						do {
							b = encodedPoints.charAt(index2++) - 63;
							result |= (b & 0x1f) << shift;
							shift += 5;
						} while (b >= 0x20);
						int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

						// next longitude point
						shift = 0;
						result = 0;
						do {
							b = encodedPoints.charAt(index2++) - 63;
							result |= (b & 0x1f) << shift;
							shift += 5;
						} while (b >= 0x20);
						int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

						// Each later point adds its delta to the previous point, so the error of
						// each double addition builds up along the path.
						nextPoint = new GeoPoint(startPoint.getLatitude() + dlat * 1E-6, startPoint.getLongitude() + dlng * 1E-6);
						polyLine.add(nextPoint);
						startPoint = nextPoint;
					}
				}
		}break;
		default: {
			
			polyLine = new ArrayList<GeoPoint>();

			// Start parsing path points
			while (index < length) {
				// Latitude
				int b;
				int shift = 0;
				int result = 0;
				do {
					b = encodedPoints.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Values are in millionths of a degree, so 21030000 decodes to 21.03.
				int lat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

				// Longitude
				shift = 0;
				result = 0;
				do {
					b = encodedPoints.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				int lng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

				// Each point is absolute here, not relative to the previous one
				GeoPoint nextPoint = new GeoPoint(lat * 1E-6, lng * 1E-6);

				// Add to the path
				polyLine.add(nextPoint);
			}
		}break;
		}
		
		return polyLine;
	}

	/**
	 * Decodes an encoded polyline whose coordinates are scaled by a power of ten.
	 * 
	 * @param encodedPath
	 *            encoded points for a polyline
	 * @param scale
	 *            the number of decimal places to shift the decimal place by
	 * @return the decoded polyLine
	 */
	public static ArrayList<GeoPoint> decodePolylineScaled(String encodedPath, double scale) {
		// scale is a count of decimal places, so scale 5 gives a multiplier of 1e-5. Latitude and
		// longitude are running totals of deltas, starting from 0.
		final double multiply = Math.pow(10, -scale);
		final int len = encodedPath.length();
		int index = 0;
		final ArrayList<GeoPoint> polyLine = new ArrayList<GeoPoint>();
		int lat = 0, lng = 0;

		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;
			do {
				b = encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			polyLine.add(new GeoPoint(lat * multiply, lng * multiply));
		}

		return polyLine;
	}
	
	/**
	 * Join points.
	 * 
	 * @param 	geoPoints the geo points
	 * @return: String
	 */
	public static String joinPoints(final ArrayList<GeoPoint> geoPoints) {
		String coordinatesString = "";
		for (int i = 0; i < geoPoints.size(); i++) {
			if (i > 0) {
				coordinatesString += ";";
			}
			coordinatesString += geoPoints.get(i).toLatLngString();
		}
		return coordinatesString;
	}
	
	// Calculate zoom level to display region
	/**
	 * Gets the zoom for bounds.
	 * 
	 * @param 	view the view
	 * @param 	bounds the bounds
	 * @return: int
	 */
	public static int getZoomForBounds(final MapView view, final GeoBoundary bounds) {
		if(bounds == null || bounds.isDegenerate()) {
			// For a null or degenerate boundary a fixed zoom of 15 is used.
			return 15;
		}
		
		final float scale = MapConfig.getScale();
		final GeoPoint center = bounds.getCenter();
		final GeoPoint southWest = bounds.getSouthWest();
		// This is degrees per pixel needed to fit half the bounds into half the map, with the
		// display scale applied. The larger of the two axes is kept so that the whole region fits.
		double epsilonLat = (center.getLatitude() - southWest.getLatitude()) * scale / (view.getMapHeight() / 2.0);
		double epsilonLong = (center.getLongitude() - southWest.getLongitude()) * scale / (view.getMapWidth() / 2.0);
		if(!(epsilonLat <= epsilonLong)) {
			epsilonLong = epsilonLat;
		}
		
		final double[] resolutions = MapUrls.TileConstants.RESOLUTIONS;
		// This searches from the finest level down and returns the finest one whose resolution
		// still covers the needed degrees per pixel.
		for(int i = resolutions.length - 1; i >= 0; i--) {
			if(resolutions[i] >= epsilonLong) {
				// Found resolution level, return this level to calculate zoom level
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Read error message.
	 * 
	 * @param 	is the is
	 * @return: String
	 */
	public static String readErrorMessage(InputStream is) {
		String rt = "Unknown error";
		if (is != null) {
			try {
				Scanner s = new Scanner(is);
				s.useDelimiter("\\Z");
				// The "\\Z" delimiter reads the whole stream as one token. An empty stream throws
				// NoSuchElementException, which is caught and leaves "Unknown error".
				String content = s.next();

				if (content != null && content.length() > 0) {
					// Get message from web page
					int messageStartPos = content.indexOf("<h1>");
					int messageEndPos = content.indexOf("</h1>");

					if (messageStartPos == -1 || messageEndPos == -1 || messageEndPos <= messageStartPos) {
						rt = content;
					} else {
						// The text between the first h1 tags is used as the message, and without a
						// valid pair the whole body is used.
						rt = content.substring(messageStartPos + 4, messageEndPos);
					}
				}
			} catch (Exception ignore) {
				MapConfig.logError((Object) "Error to parse message from ResponseErrorStream");
				if(MapUrls.cacheEnabled) {
					MapConfig.logError(ignore);
				}
			} finally {
				try {
					is.close();
				} catch (Exception ignore) {
					;
				}
			}
		}
		return rt;
	}
	
	/**
	 * Checks if is external storage mounted.
	 * @return true, if is external storage mounted
	 */
	public static boolean isExternalStorageMounted() {
		// Retrieve removable external storage ready state
        final boolean isSdRemovable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isSdRemovable;
	}
	
	/**
	 * Get free internal storage.
	 * @return bytes
	 */
	public static long getInternalFreeBytes() {
		long bytes;
        try {
            final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            final long blockSize = stat.getBlockSize();
            final long availableBlocks = stat.getAvailableBlocks();
            // The result is a long product of blocks times block size. Any failure gives 0, the
            // same value as a full disk.
            bytes = availableBlocks * blockSize;
        } catch (Exception e) {
            // Log
            if(MapUrls.cacheEnabled) {
            	MapConfig.logError(e);
            }
            
            // Return zero
            bytes = 0;
        }

        return bytes;
	}
	
	/**
	 * Get free external storage.
	 * @return bytes
	 */
	public static long getExternalFreeBytes() {
		long bytes;
        try {
            final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            final long blockSize = stat.getBlockSize();
            final long availableBlocks = stat.getAvailableBlocks();
            bytes = availableBlocks * blockSize;
        } catch (Exception e) {
            // Log
            if(MapUrls.cacheEnabled) {
            	MapConfig.logError(e);
            }
            
            // Return zero
            bytes = 0;
        }

        return bytes;
	}
}
