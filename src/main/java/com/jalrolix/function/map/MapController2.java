/*
 * Builds a map screen on a Google Maps MapView and draws markers on it. createOverlay puts the
 * MapView inside a MapWrapperLayout inside a RelativeLayout container and asks for the map with
 * getMapAsync; onMapReady stores the GoogleMap and runs setUpMap, which installs the listeners,
 * the padding, the markerTags store and the custom info window adapter. Markers are bitmap icons,
 * either snapshots of views made by captureViewBitmap or a pin with an icon drawn on it.
 * dispatchAction records a ViewFactory, an index and data under a marker's id, and the info window
 * adapter later reads that record to build the window. Several overridden hooks pass MapView
 * lifecycle calls on: showAll to onResume, zoomToFit to onPause, clearRoute to onDestroy and
 * initMap to onLowMemory.
 */
package com.jalrolix.function.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.sale.customer.AddressListener;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Map controller backed by a Google Maps MapView. The map arrives asynchronously through
 * onMapReady, so every method that touches it checks for null first.
 */
public class MapController2 extends MapController implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMarkerDragListener,OnMapReadyCallback
{
	/**
	 * Null until onMapReady runs, so the methods that check it for null do nothing before then.
	 */
	public GoogleMap map;
	public MapWrapperLayout mapWrapper;
	private GoogleMap.InfoWindowAdapter infoWindowAdapter;
	MapView mapView;
	/**
	 * stop and panTo replace myLocationMarker, and drawPoint replaces customerMarker; each removes
	 * the old marker before adding a new one, so the map holds at most one of each.
	 */
	private Marker myLocationMarker, customerMarker;
	/**
	 * A single view that addMarker fills with a new image, badge and name on every call and then
	 * captures as a bitmap.
	 */
	TextMarkerView2 labelMarker;
	/**
	 * Request code handed to the Play Services error dialog in showAll.
	 */
	private final static int PLAY_SERVICES_REQUEST = 9000;

	private Map<String, CustomerDetailModel> markerData;
	/**
	 * Target of the first camera move in setUpMap, at zoom 5.
	 */
	final LatLng defaultLocation = new LatLng(16.2872609, 107.1993245);

	private Button button;
	private MarkerTouchListener sharedView;
	private Button firstButton, secondButton;
	MarkerTouchListener tooltipView, popupLabel, nameView;

	/**
	 * Size of mapWrapper in pixels, used by showMarkers; it is read once both values are positive
	 * and then kept.
	 */
	private int viewWidth = 0, viewHeight = 0;
	/**
	 * Keyed by Marker.getId(); it stays null until setUpMap runs, and dispatchAction ignores calls
	 * until then.
	 */
	private HashMap<String, MarkerInfo> markerTags;

	/**
	 * Set when a marker is clicked or its info window is built; hideAll closes its window.
	 */
	private Marker selectedMarker = null;
	View infoWindowView = null;

	/**
	 * Everything the info window adapter needs to build a window for one marker: the factory is
	 * called with index and data.
	 */
	class MarkerInfo {
		ViewFactory factory;
		Object data;
		int index;
		BaseFragment fragment;
	}

	public MapController2(GlobalBaseActivity a, GoogleMap.InfoWindowAdapter infoWindowAdapter) {
		super(a);
		this.infoWindowAdapter = infoWindowAdapter;
	}

	/**
	 * Create overlay
	 */
	@Override
	public ViewGroup createOverlay(Bundle savedInstanceState) {
			// Nesting is container, then mapWrapper, then mapView; the wrapper is the view whose
			// size showMarkers reads.
			mapWrapper = new MapWrapperLayout(activity);
			mapWrapper.setBackgroundColor(Color.rgb(237, 234, 226));
			mapWrapper.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// A failure to initialize is only logged, and the overlay is still built.
			try {
				MapsInitializer.initialize(GlobalInfo.getInstance().getAppContext());
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}
			container = new RelativeLayout(activity);
			container.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(mapWrapper);
			mapView = new MapView(activity);
			// MapView needs its onCreate call, with the saved state, before it is used.
			mapView.onCreate(savedInstanceState);
			mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mapWrapper.addView(mapView);
			
			// The map is delivered later to onMapReady on this controller.
			mapView.getMapAsync(this);

			// Starts with blank text and -1 sizes; addMarker fills it in before each capture.
			labelMarker = new TextMarkerView2(activity, R.drawable.icon_map, "", "", -1, -1);
		// When the map is not ready yet, only the bare container is returned. Listeners, padding,
		// the marker tag map and the custom info window adapter are then installed from
		// onMapReady.
		if (map == null) {
			return container;
		}
		// Runs only if the map is already set, for example when createOverlay is called again
		// after onMapReady; setUpMap then starts a fresh markerTags map and drops the stored
		// marker info.
		setUpMap();
		return container;
	}

	private void setUpMap() {
		map.setOnMapLoadedCallback(this);
		// Padding in pixels, 10 on the right and 130 at the bottom, which keeps controls and
		// camera targets off those edges.
		map.setPadding(0, 0, 10, 130);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		// The built-in location layer is off; stop and panTo draw the current position as an icon
		// marker instead.
		map.setMyLocationEnabled(false);
		map.setOnMarkerDragListener(this);
		map.setOnMapClickListener(this);
		// A new map on every setup, so records from an earlier setup are lost.
		markerTags = new HashMap<>();

		// refresh adds the location button overlay to the container; it runs only when the
		// inherited enabled flag is true.
		if (this.enabled == true) {
			refresh();
		}
		map.getUiSettings().setZoomControlsEnabled(true);
		moveCameraWithZoom(defaultLocation, 5);
		// The offset is 59dp in pixels: at density 2, 59 * 2 + 0.5 = 118.5, which truncates to
		// 118.
		mapWrapper.setMapAndOffset(map, dpToPx(this, 59));
		map.setOnMarkerClickListener(this);
		map.setInfoWindowAdapter(infoWindowAdapter);
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			
            private MarkerInfo info;

			@Override
            public View getInfoWindow(Marker marker) {
				
				infoWindowView = null;
				if (markerTags != null) {
					// Markers that were never passed to dispatchAction have no record here, so
					// they get no window.
					info = markerTags.get(marker.getId());
					if (info != null) {						
						// infoWindowView is a field, not a local. It is cleared first, so a marker
						// with no stored info gets no window.
						infoWindowView = info.factory.createView(info.index, null, info.data);
					}
				}
				if (infoWindowView == null) {
					return null;
				}else{
					// Stored so hideAll can close it later; the wrapper is handed the marker
					// together with the view built for it.
					selectedMarker = marker;
					mapWrapper.setMarkerAndView(marker, infoWindowView);
					return infoWindowView;
				}
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Google Maps asks for contents only when getInfoWindow returns null, and null
                // here gives the default window.
                return null;
            }
        });		
		
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The field must be set before setUpMap, which uses it directly without a null check.
		map = googleMap;
		setUpMap();
	}
	
	@Override
	public void clear() {
		// Finds the child of mapView with id 1 and moves it to the bottom left with 10dp margins;
		// nothing happens if it is missing or its params are not RelativeLayout params.
		View locationButton = mapView.findViewById(1);
		if (locationButton != null
				&& locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) locationButton
					.getLayoutParams();
			rl.addRule(RelativeLayout.ALIGN_BOTTOM);
			rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// 10dp in pixels, so at density 3 the margin is 30.
			int margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
							.getDisplayMetrics());
			rl.setMargins(margin, margin, margin, margin);
		}
	}

	/**
	 * Stop
	 */
	@Override
	public void stop() {
		if (myLocationMarker != null) {
			myLocationMarker.remove();
		}
		// Both coordinates must be strictly greater than zero, so a position at zero, or in the
		// southern or western hemisphere, gets no marker.
		if (GlobalInfo.getInstance().getProfile().getLocation().getLatitude() > 0
				&& GlobalInfo.getInstance().getProfile().getLocation().getLongitude() > 0) {				
			// addIconMarker returns null while the map is not ready, so the field can be null
			// afterwards.
			myLocationMarker = addIconMarker(GlobalInfo.getInstance()
					.getProfile().getLocation().getLatitude(), GlobalInfo.getInstance().getProfile()
							.getLocation().getLongitude(), R.drawable.icon_location);
		}

		mapView.invalidate();
		
	}

	/**
	 * Load
	 */
	@Override
	public void load() {
		if (map != null) {
			if (GlobalInfo.getInstance().getProfile().getLocation().getLatitude() > 0
					&& GlobalInfo.getInstance().getProfile().getLocation().getLongitude() > 0) {
				
					// newLatLng changes only the target, so the current zoom is kept.
					CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(GlobalInfo
							.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo.getInstance()
							.getProfile().getLocation().getLongitude()));
					map.animateCamera(center);				
			}
		}
	}
	
    public static int dpToPx(MapController mapController, float d) {
        // Rounds to the nearest pixel: 10dp at density 1.5 gives 15.5, which truncates to 15.
        return (int)(d * mapController.activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getCameraPadding() {
        // Pixel padding around the bounds that showMarkers fits.
        return 60;
    }
	
	@Override
	public void moveCamera(double lat, double lng) {
		moveCameraTo(new LatLng(lat, lng));
    }
	
	public void moveCameraTo(LatLng coordinate) {
		// Zoom 21 is a close street-level view.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(
				coordinate).zoom(21).build();

		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}
	
	public void moveCameraWithZoom(LatLng coordinate, int zoom) {
		CameraPosition cameraPosition = new CameraPosition.Builder().target(
				coordinate).zoom(zoom).build();
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * Create a Bitmap based on a view's shape.<br>
	 * 
	 * @param activity
	 *            dest activity that hold view
	 * @param view_
	 *            the view to draw
	 * @return bitmap of the measured view
	 */
	public static Bitmap captureViewBitmap(Activity activity, Object view_) {
		View view = (View) view_;
		DisplayMetrics metrics = DateUtils.getDisplayMetrics(activity);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Raw pixel counts passed as specs carry zero mode bits, which is UNSPECIFIED, so the view
		// measures at the size it wants; the bitmap takes that measured size, not the layout size.
		view.measure(metrics.widthPixels, metrics.heightPixels);
		view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		view.buildDrawingCache();
		// Bitmap.createBitmap throws if the measured width or height is zero.
		Bitmap bmp = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		view.draw(canvas);
		return bmp;
	}
	
	/**
	 * Draws the icon drawable over the pin drawable on a bitmap the size of the pin. The icon is
	 * drawn at its intrinsic size from the top left corner.
	 */
	private BitmapDescriptor createCombinedIcon(
            Context context,
            @DrawableRes int icon) {
        // The pin sets the canvas size; if the icon is larger than the pin, the part past its
        // right or bottom edge is cut off.
        Drawable pinDrawable = ContextCompat.getDrawable(context, R.drawable.ic_maker);
        pinDrawable.setBounds(0, 0, pinDrawable.getIntrinsicWidth(), pinDrawable.getIntrinsicHeight());

        Drawable drawableIcon = ContextCompat.getDrawable(context,
                icon);
        drawableIcon.setBounds(0, 0, drawableIcon.getIntrinsicWidth(), drawableIcon.getIntrinsicHeight());

        Bitmap bitmap = Bitmap.createBitmap(pinDrawable.getIntrinsicWidth(),
                pinDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        pinDrawable.draw(canvas);
        drawableIcon.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
	@Override
	public void enableLocation() {
		if (map != null) {
			// Removes every marker, polyline and other shape from the map; the marker fields and
			// markerTags are not touched.
			map.clear();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {  
		
		selectedMarker = marker;
        marker.showInfoWindow();
        centerMarkerOnScreen(marker, 80);
		// Returning true consumes the click, so the map does not run its own default handling; the
		// window and the camera move are done here instead.
		return true;
	}

    private void centerMarkerOnScreen(Marker markerGoogle, int adjustY) {
        if (map == null) {
            return;
        }

        Projection projection = map.getProjection();
        // The target is 80 pixels above the marker on screen, so centering the camera there leaves
        // the marker 80 pixels below the middle of the screen.
        Point markerPoint = projection.toScreenLocation(markerGoogle.getPosition());
        markerPoint.y -= adjustY;
        // The same Point object as markerPoint, already shifted.
        Point targetPoint = markerPoint;

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(
                projection.fromScreenLocation(targetPoint));

        map.animateCamera(cameraUpdate);
    }
    
	public Marker addLabelMarker(int id, double lat, double lng, String index, String label, int markerWidth, int markerHeight) {
		return addViewMarker(new TextMarkerView2(activity, id, index, label, markerHeight, markerHeight), lat, lng);
	}


	/**
	 * Returns null while the map is not ready.
	 */
	public Marker addViewMarker(View view, double lat, double lng) {
		Marker curMarker = null;
		
		if (map != null) {
			curMarker = map.addMarker(new MarkerOptions().position(
					new LatLng(lat, lng)).icon(
					BitmapDescriptorFactory.fromBitmap(captureViewBitmap(
							activity, view))));
		}

		return curMarker;
	}


	/**
	 * setUpMap registers the drag callbacks, but they take no action.
	 */
	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMapClick(final LatLng point) {
		// geocodeTask is inherited; the tap is passed on as a GeoPoint with a null second
		// argument.
		GeoPoint point2 = new GeoPoint(point.latitude, point.longitude);
		if (geocodeTask != null)
			geocodeTask.onItemTap(point2, null);
	}

	@Override
	public void panTo(double lat, double lng) {
		// Moves no camera; it only swaps the location marker, with the same positive-coordinate
		// rule as stop.
		if (myLocationMarker != null) {
			myLocationMarker.remove();			
		}		
		if (lat > 0 && lng > 0) {
			myLocationMarker = addIconMarker(lat, lng, R.drawable.icon_location);
		}
		mapView.invalidate();
	}
	
	@Override
	public void showMarkers(ArrayList<GeoPoint> models) {
		if (map != null) {
			ArrayList<LatLng> listLatLng = new ArrayList<LatLng>();
			for (GeoPoint geoPoint : models) {
				LatLng pos = new LatLng(geoPoint.getLatitude(),
						geoPoint.getLongitude());
				listLatLng.add(pos);
			}
			// LatLngBounds.Builder.build throws when no point was included, so an empty list
			// leaves the camera as it is.
			if (!listLatLng.isEmpty()) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// Adding all coordinates to builder
				for (LatLng cameraFeed : listLatLng) {
					builder.include(cameraFeed);
				}
				LatLngBounds bounds = builder.build();
				
				if (viewWidth <= 0 || viewHeight <= 0) {
					viewWidth = mapWrapper.getWidth();
					viewHeight = mapWrapper.getHeight();
				}
				
				// Passing the size explicitly lets newLatLngBounds work before the map has been
				// laid out; while the wrapper still reports zero, no camera move happens.
				if (viewWidth > 0 && viewHeight > 0) {
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, viewWidth, viewHeight, getCameraPadding());
					if (map != null) {
						map.animateCamera(cu);
					}
				}
			}
		}
		
	}

	@Override
	public void refresh() {
		// Each call adds one more overlay layout and button to the container.
		LinearLayout layout = new LinearLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The left margin is 20 raw pixels and the bottom margin is 35dp.
		params.setMargins(20, 0, ViewUtils.dpToPx(0), ViewUtils.dpToPx(35));
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		//add button locate on map
		ImageView button_myLocation = new ImageView(activity);
		button_myLocation.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		button_myLocation.setPadding(ViewUtils.dpToPx(5),
				ViewUtils.dpToPx(5), ViewUtils.dpToPx(5),
				ViewUtils.dpToPx(5));
		button_myLocation.setImageResource(R.drawable.icon_location_2);

		// Replaces the 5dp padding set above with 10 pixels on the left and 130 at the bottom.
		button_myLocation.setPadding(10, 0, 0, 130);
		button_myLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap only calls onClose on geocodeTask, and only when one is set.
				if (geocodeTask != null) {
					geocodeTask.onClose();	
				}
			}
		});
		layout.addView(button_myLocation);

		// container is created in createOverlay, so refresh must not run before it.
		container.addView(layout);
	}

	@Override
	public void onMapLoaded() {
		// Redraws the MapView once the map tiles have loaded.
		mapView.invalidate();
	}


	/**
	 * Every icon marker draws iconID over the ic_maker pin.
	 */
	private Marker addIconMarker(double lat, double lng, int iconID) {
		Marker curMarker = null;
		if (map != null) {
			curMarker = map.addMarker(new MarkerOptions().position(
					new LatLng(lat, lng)).icon(
					createCombinedIcon(activity, iconID)));
		}
		return curMarker;
	}

	@Override
	public void drawPoint(double lat, double lng) {
		if (customerMarker != null) {
			customerMarker.remove();					
		}
        if (lat > 0 && lng > 0) {
            // Same rule as the location marker: the old customer marker is removed even when the
            // new coordinates are not both positive.
            customerMarker = addIconMarker(lat, lng, R.drawable.ic_diachikhachhang);
            mapView.invalidate();
        }
	}

	@Override
	public String getAddress(double latitude, double longitude) {
		String addressText = "";
		Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
	    List<Address> addresses;
		try {
			// Geocoder.getFromLocation blocks the calling thread until the lookup returns; the
			// result is the first line of the first address, or an empty string when none is found
			// or an IOException occurs.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				addressText = address.getAddressLine(0);
			}
		} catch (IOException e) {
			DebugLog.logStackTrace(e);
		}							    	
		return addressText;
	}

	@Override
	public void showInfoWindow(double lat, double lng, View dataView, InfoWindowAnchor anchorType) {
		
	}

	@Override
	public void disableLocation() {
		mapView.invalidate();
	}

	@Override
	public Object addMarker(double lat, double lng, int markerImg, String badgeLabel, String label, int width, int height) {
		// The shared view is refilled and its look at this moment is captured into the new
		// marker's icon.
		labelMarker.setMarkerImage(markerImg);
		labelMarker.setIndex(badgeLabel);
		labelMarker.setName(label);

		Marker curMarker = null;
		if (map != null) {
			curMarker = map.addMarker(new MarkerOptions().position(
					new LatLng(lat, lng)).icon(
					BitmapDescriptorFactory.fromBitmap(captureViewBitmap(
							activity, labelMarker))));
		}
		return curMarker;
	}

	@Override
	public void updateLocation() {
		if (map != null) {
			map.clear();
		}	
	}

	@Override
	public void dispatchAction(Object markerView, ViewFactory vf, int position, Object data) {
		
		if (markerTags != null) {
			// markerView must be a Marker; only the first record for a marker id is kept, and
			// later calls for the same id are ignored.
			MarkerInfo existingMarkerInfo = markerTags.get(((Marker) markerView).getId());
			if (existingMarkerInfo == null) {
				MarkerInfo markerInfo = new MarkerInfo();
				markerInfo.index = position;
				markerInfo.data = data;
				markerInfo.factory = vf;
				markerTags.put(((Marker) markerView).getId(), markerInfo);
			}
		}
	}

	@Override
	public Object getSelectedItem() {
		// Hands out the GoogleMap instance, which is null before onMapReady.
		return map;
	}

	@Override
	public View createInfoContents(View toolTipView, MarkerOptions2 mo) {
		return toolTipView;
	}

	@Override
	public void hideAll() {
		// Closes the window of the last selected marker; the field is cleared only when it equals
		// the inherited selection.
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
			if (selectedMarker.equals(selection)) {
				selectedMarker = null;
			}
		}
	}

	/**
	 * Returns a touch listener on iconView whose long press shows a toast and calls
	 * factory.createView with the index, the view and the marker; if either one is null it only
	 * logs.
	 */
	public MarkerTouchListener createPopupControl(final View iconView, final ViewFactory factory, final int index) {
		DebugLog.logDebug("[Alex]", "Set up listener.");
		return new MarkerTouchListener(iconView) {
			@Override
			protected void onLongPress(View v, Marker marker) {
				DebugLog.logDebug("[Alex]", "Nhan su kien click popup map.");
				Toast.makeText(activity, "pop up control clicked", Toast.LENGTH_SHORT).show();
				if (factory != null && marker != null) {
					factory.createView(index, v, marker);	
				
				} else {
					DebugLog.logDebug("[Alex]", "Click tren popup marker nhung listener ho\u1ea1c marker bi null");
				}
			}
		};
	}
	
	@Override
	public void bindCustomer(AddressListener addressListener, GeoPoint point) {
		double latitude = point.getLatitude();
		double longitude = point.getLongitude();
		// Reverse geocoding runs as an AsyncTask that receives the coordinates as strings,
		// together with addressListener.
		new ReverseGeocodeTask(addressListener, activity, "")
				.execute(new String[]{"" + latitude, "" + longitude});
	}

	@Override
	public void showAll() {
		// Resumes the MapView, then shows the Play Services error dialog when the services are
		// missing or out of date.
		mapView.onResume();
		final int googlePlayServicesAvailable = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(GlobalInfo.getInstance()
						.getActivityContext());
		if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
			// Google Play Services is not available/up-to-date
			final int requestCode = PLAY_SERVICES_REQUEST;
			GooglePlayServicesUtil.showErrorDialogFragment(
					googlePlayServicesAvailable, activity,
					requestCode);
		}
	}

	@Override
	public void zoomToFit() {
		mapView.onPause();
	}

	@Override
	public void clearRoute() {
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void initMap() {
		mapView.onLowMemory();
	}

	@Override
	public void reset() {
		if (map != null) {
			// Keeps the current target, bearing and tilt and changes only the zoom, to 4.
			CameraPosition cameraPosition = new CameraPosition.Builder(map.getCameraPosition()).zoom(4).build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	@Override
	public float getZoom() {
		// Falls back to 5, the zoom that setUpMap starts with, while there is no map.
		return map != null ? map.getCameraPosition().zoom : 5;
	}

	@Override
	public void zoomTo(float zoom, double lat, double lng) {
		// Unlike the other camera methods, this moves without animation.
		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
		}
	}
	
}
