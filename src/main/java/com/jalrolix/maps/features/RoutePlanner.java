/*
 * Connects a RouteService to a MapView and keeps the drawn route in step with the user's gestures.
 * The constructor adds four overlay layers (route line, step markers, waypoints, step label) and
 * wires listeners to them. Requests run asynchronously and come back through the internal
 * routeListener, which stores and draws routes with an OK status. Dragging the start or end
 * marker, dropping a waypoint, or touching one to remove it writes viaPoints into the service's
 * RouteOptions and requests a new route. viaPoints and selectedIndex are shared by the drawing
 * code, these listeners and the step navigation methods.
 */
package com.jalrolix.maps.features;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.overlay.DraggableOverlay;
import com.jalrolix.maps.overlay.ItemOverlay;
import com.jalrolix.maps.overlay.LabelOverlay;
import com.jalrolix.maps.overlay.ShapeOverlay;
import com.jalrolix.maps.overlay2.MarkerOptions2;
import com.jalrolix.maps.overlay2.MarkerOverlay;
import com.jalrolix.maps.overlay2.Overlay;
import com.jalrolix.maps.overlay2.PolylineOptions;
import com.jalrolix.maps.overlay2.TextLabel;
import com.jalrolix.maps.tile.GeoUtils;
import com.jalrolix.maps.tile.MapConfig;
import com.jalrolix.maps.tile.MarkerIcons;

import java.util.ArrayList;

public class RoutePlanner {
	private MapView mapView = null;
	private RouteService routeService = null;
	private static final String startIconName = "vtmap_ic_marker_start";
	private static final String endIconName = "vtmap_ic_marker_end";
	private static final String middleIconName = "vtmap_ic_marker_middle";
	private static final String waypointIconName = "vtmap_ic_marker_waypoint";
	private boolean markersDraggable = true;
	private boolean snapEnabled = true;
	private boolean middleMarkersEnabled = true;

	private MarkerOverlay startMarker;
	private MarkerOverlay endMarker;
	private Route route = null;
	private ShapeOverlay polylineLayer = null;
	private DraggableOverlay markerLayer = null;
	private DraggableOverlay waypointLayer = null;
	private LabelOverlay highlightLayer = null;

	private RouteService.RouteListener routeListener = null;
	private RouteService.RouteListener userListener;

	private int lineColor;
	private int lineWidth;
	private static int defaultLineColor = Color.argb(128, 0, 0, 255);
	private static int defaultLineWidth = 7;
	/**
	 * This is the pixel distance a long press may be from the route line and still add a waypoint;
	 * a press exactly this far away is rejected.
	 */
	private static double snapDistance = 10.0;

	/**
	 * Waypoints in route order: clearLayers empties the list, each drawn route refills it, and the
	 * waypoint listeners rewrite it before each new request.
	 */
	private ArrayList<GeoPoint> viaPoints;

	public RoutePlanner(MapView mapView) {
		this.mapView = mapView;
		polylineLayer = new ShapeOverlay();
		this.mapView.addOverlayGroup(polylineLayer);
		markerLayer = new DraggableOverlay();
		this.mapView.addOverlayGroup(markerLayer);
		waypointLayer = new DraggableOverlay();
		this.mapView.addOverlayGroup(waypointLayer);
		highlightLayer = new LabelOverlay();
		this.mapView.addOverlayGroup(highlightLayer);

		lineColor = defaultLineColor;
		lineWidth = defaultLineWidth;
		routeService = new RouteService();
		viaPoints = new ArrayList<GeoPoint>();
		// The listeners are attached last because they are set on the layers created above.
		setupListeners();
	}

	public void requestRoute(GeoPoint startPoint, GeoPoint endPoint) {
		// Returns at once; the route arrives later in routeListener, which forwards it to the user
		// listener and then draws it.
		routeService.requestRouteAsync(startPoint, endPoint, routeListener);
	}

	/**
	 * Returns true only when both markers exist and have positions, which happens only after
	 * drawRoute has drawn a path; the route itself still arrives through routeListener.
	 */
	public boolean requestRouteFromMarkers() {
		boolean result = false;
		if (startMarker != null && endMarker != null) {
			GeoPoint startPoint = getStartPoint();
			GeoPoint endPoint = getEndPoint();
			if (startPoint != null && endPoint != null) {
				result = true;
				requestRoute(startPoint, endPoint);
			}
		}
		return result;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public Route getRoute() {
		return route;
	}

	public void drawRoute(boolean fitToPath) {
		if (route == null)
			return;

		// Clearing first also empties viaPoints, which are rebuilt from this route below; a path
		// with fewer than two points leaves the map empty and issues no redraw.
		clearLayers();
		ArrayList<GeoPoint> path = route.getPath();
		if (path != null && path.size() >= 2) {
			int pathLen = path.size();
			PolylineOptions lineOptions = new PolylineOptions();
			lineOptions.setPoints(path);
			lineOptions.setWidth((float) lineWidth);
			lineOptions.setColor(lineColor);
			lineOptions.setStrokeBold(true);
			polylineLayer.addPolyline(lineOptions);

			int nSteps = 0;
			ArrayList<DirectionStep> steps = route.getSteps();
			boolean hasSteps = false;
			if (steps != null && steps.size() > 0) {
				hasSteps = true;
				nSteps = steps.size();
			}
			// Only inner steps get a marker, since the first and last steps sit under the start
			// and end markers; with four steps, steps 1 and 2 are marked. Each marker goes at the
			// path point whose index is the step's exit, so that index must lie inside the path.
			if (hasSteps && nSteps > 2 && middleMarkersEnabled) {
				Bitmap icon = MarkerIcons.loadMarkerBitmap(middleIconName);
				Point iconOffset = new Point(icon.getWidth() / 2, icon.getHeight() / 2);

				for (int i = 1; i < nSteps - 1; i++) {
					MarkerOptions2 markerArgs = new MarkerOptions2();
					markerArgs.setIcon(icon);
					markerArgs.setOffset(iconOffset);
					markerArgs.setPosition(path.get(steps.get(i).getExit()));
					markerLayer.createAndAddItem(markerArgs);
				}
			}

			ArrayList<GeoPoint> markers = route.getViaPoints();
			if (markers != null && !markers.isEmpty()) {
				// Via points from the response are copied into viaPoints, so later waypoint edits
				// start from the drawn route's waypoints.
				viaPoints.addAll(markers);
				Bitmap icon = MarkerIcons.loadMarkerBitmap(waypointIconName);
				Point iconOffset = new Point(icon.getWidth() / 2, icon.getHeight() / 2);
				for (GeoPoint location : markers) {
					MarkerOptions2 markerArgs = new MarkerOptions2();
					markerArgs.setIcon(icon);
					markerArgs.setOffset(iconOffset);
					markerArgs.setPosition(location);
					markerArgs.setSelected(true);
					waypointLayer.createAndAddItem(markerArgs);
				}
			}

			// The start and end markers take the first and last path points, and their selected
			// flag follows markersDraggable.
			MarkerOptions2 markerArgs = new MarkerOptions2();
			markerArgs.setIcon(MarkerIcons.loadMarkerBitmap(startIconName));
			markerArgs.setPosition(path.get(0));
			markerArgs.setSelected(markersDraggable);
			startMarker = new MarkerOverlay(markerArgs);
			markerLayer.setDraggedItem(startMarker);

			markerArgs = new MarkerOptions2();
			markerArgs.setIcon(MarkerIcons.loadMarkerBitmap(endIconName));
			markerArgs.setPosition(path.get(pathLen - 1));
			markerArgs.setSelected(markersDraggable);
			endMarker = new MarkerOverlay(markerArgs);
			markerLayer.setDraggedItem(endMarker);

			// When fitToPath is set, the map zooms to the bounds of every path point; otherwise it
			// is only redrawn at its current view.
			if (fitToPath) {
				GeoBoundary bounds = new GeoBoundary();
				for (int i = 0; i < pathLen; i++) {
					bounds.includePoint(path.get(i));
				}
				mapView.zoomToBounds(bounds);
			} else {
				mapView.redraw();
			}
		}
	}

	public void redrawRoute() {
		drawRoute(false);
	}

	/**
	 * Keeps the route itself, so redrawRoute can draw it again after this call.
	 */
	public void clearLayers() {
		polylineLayer.clearItems();
		markerLayer.clearItems();
		waypointLayer.clearItems();
		highlightLayer.clearItems();
		viaPoints.clear();
	}

	public void clearRoute() {
		clearLayers();
		route = null;
	}

	/**
	 * Removes the layers from the map by their z-index and drops the map and most layer
	 * references, so the planner must not be used afterwards. The map is redrawn before its
	 * reference is cleared.
	 */
	public void release() {
		mapView.removeLayer(polylineLayer.getZIndex());
		mapView.removeLayer(markerLayer.getZIndex());
		mapView.removeLayer(waypointLayer.getZIndex());
		mapView.removeLayer(highlightLayer.getZIndex());
		viaPoints.clear();
		viaPoints = null;
		polylineLayer = null;
		markerLayer = null;
		highlightLayer = null;
		route = null;

		mapView.redraw();
		mapView = null;
	}

	public boolean isSnapEnabled() {
		return snapEnabled;
	}

	public void setSnapEnabled(boolean value) {
		snapEnabled = value;
	}

	public boolean isMarkersDraggable() {
		return markersDraggable;
	}

	public void setMarkersDraggable(boolean value) {
		markersDraggable = value;
	}

	private void setupListeners() {
		// Each event goes to the user listener before the planner acts on it, so the user sees
		// every result, failed and null ones included.
		routeListener = new RouteService.RouteListener() {
			@Override
			public void onRequestStarted(RouteService sender) {
				if (userListener != null) {
					userListener.onRequestStarted(sender);
				}
			}

			@Override
			public void onRouteReceived(Route route) {
				if (userListener != null) {
					userListener.onRouteReceived(route);
				}
				if (route != null && route.getStatus() == ResponseStatus.OK) {
					// Waypoint snapping stays on only for routes whose algorithm code is 2.
					snapEnabled = route.isFallbackRoute();
					setRoute(route);
					drawRoute(true);
				} else {
					// A null route or any status other than OK clears the drawing but leaves the
					// stored route field unchanged.
					MapConfig.logError("Routing error");
					clearLayers();
					mapView.redraw();
				}
			}
		};

		polylineLayer.setLongPressListener(new ItemOverlay.ItemLongPressListener() {
			@Override
			public boolean onLongPress(Point screenPos, GeoPoint mapPos, Overlay hitTestResult) {
				// Long presses add waypoints only while snapping is on and a route path exists.
				if (!snapEnabled || route == null || route.getPath() == null)
					return false;

				GeoUtils.ClosestPoint closestPoint = GeoUtils.closestPointOnPath(mapPos, route.getPath());
				if (closestPoint == null)
					return false;

				Point pRoute = mapView.createTileSource().geoToPixel(closestPoint.point);
				Point pMouse = mapView.createTileSource().geoToPixel(mapPos);
				// The distance is measured in screen pixels, not geographic units. For example, a
				// route point at (100,100) and a press at (106,108) are 10 pixels apart, which is
				// not under snapDistance, so no waypoint is added.
				double dist = Math.sqrt(Math.pow(pRoute.x - pMouse.x, 2.0) + Math.pow(pRoute.y - pMouse.y, 2.0));
				if (dist >= snapDistance)
					return false;

				Bitmap icon = MarkerIcons.loadMarkerBitmap(waypointIconName);
				Point iconOffset = new Point(icon.getWidth() / 2, icon.getHeight() / 2);
				MarkerOptions2 markerArgs = new MarkerOptions2();
				markerArgs.setIcon(icon);
				markerArgs.setOffset(iconOffset);
				// The new marker is placed at the pressed point, not at the closest point on the
				// route, and is set as the waypoint layer's dragged item.
				markerArgs.setPosition(mapPos);
				markerArgs.setSelected(true);
				MarkerOverlay marker = new MarkerOverlay(markerArgs);
				waypointLayer.setDraggedItem(marker);
				return true;
			}
		});

		markerLayer.setDragListener(new ItemOverlay.ItemDragListener() {
			@Override
			public boolean onDragStart(Point screenPos, GeoPoint mapPos, Overlay selectedItem) {
				return false;
			}

			@Override
			public boolean onDragEnd(Point screenPos, GeoPoint mapPos, Overlay draggedItem) {
				// The current viaPoints go into the service's options before the request, so
				// waypoints are kept when the start or end marker moves.
				RouteOptions rs = routeService.getRouteState();
				rs.setWaypoints(viaPoints);
				routeService.setRouteState(rs);

				MarkerOverlay marker = (MarkerOverlay) draggedItem;
				// Only the dragged marker's new position is taken; the other end keeps its marker
				// position, and any other marker on this layer starts no request.
				if (startMarker == draggedItem) {
					requestRoute(marker.getPosition(), endMarker.getPosition());
				} else if (endMarker == draggedItem) {
					requestRoute(startMarker.getPosition(), marker.getPosition());
				}
				return true;
			}
		});

		markerLayer.setTapListener(new ItemOverlay.ItemClickListener() {
			@Override
			public boolean onClick(Point screenPos, GeoPoint mapPos, Overlay clickedItem) {
				// Turns the tapped marker's layer index into a step index, on the assumption that
				// the middle markers come first and start and end are the last two items. With
				// items m1, m2, start, end, taps give steps 1, 2, 0 and 3.
				selectedIndex = markerLayer.indexOf((MarkerOverlay) clickedItem);
				if (selectedIndex == markerLayer.getItemCount() - 1) {
					// end point selected
				} else if (selectedIndex == markerLayer.getItemCount() - 2) {
					selectedIndex = 0;
				} else {
					selectedIndex++;
				}
				highlightStep(selectedIndex);
				return true;
			}
		});

		waypointLayer.setLongPressListener(new ItemOverlay.ItemLongPressListener() {
			@Override
			public boolean onLongPress(Point screenPos, GeoPoint mapPos, Overlay selectedItem) {
				MarkerOverlay marker = (MarkerOverlay) selectedItem;
				// Removes the first via point equal to the marker's position, but leaves the
				// marker on the layer and requests no new route.
				viaPoints.remove(marker.getPosition());
				return false;
			}
		});
		waypointLayer.setDragListener(new ItemOverlay.ItemDragListener() {

			@Override
			public boolean onDragStart(Point screenPos, GeoPoint mapPos, Overlay draggedItem) {
				return false;
			}

			@Override
			public boolean onDragEnd(Point screenPos, GeoPoint mapPos, Overlay draggedItem) {
				// Keeps viaPoints in route order by the path segment nearest each point. With
				// existing points nearest segments 3 and 9, a drop nearest segment 5 is inserted
				// between them; ties go after the existing point, and a drop past every existing
				// segment is appended. The non-empty branch needs a route with a path.
				if (viaPoints.isEmpty()) {
					viaPoints.add(mapPos);
				} else {
					GeoUtils.ClosestPoint closestPoint = GeoUtils.closestPointOnPath(mapPos, route.getPath());
					int count = 0;
					for (count = 0; count < viaPoints.size(); count++) {
						GeoUtils.ClosestPoint closestPoint2 = GeoUtils.closestPointOnPath(viaPoints.get(count), route.getPath());
						if (closestPoint.segmentIndex < closestPoint2.segmentIndex) {
							viaPoints.add(count, mapPos);
							break;
						}
					}
					// count equals the size only when the loop ended without inserting, since an
					// insert grows the list and then breaks out.
					if (count == viaPoints.size())
						viaPoints.add(mapPos);
				}

				RouteOptions rs = routeService.getRouteState();
				rs.setWaypoints(viaPoints);
				routeService.setRouteState(rs);
				// Both start and end markers are needed here, so a route must have been drawn
				// before waypoints are edited.
				requestRoute(startMarker.getPosition(), endMarker.getPosition());
				return true;
			}
		});
		waypointLayer.setTouchListener(new ItemOverlay.ItemTouchListener() {
			@Override
			public boolean onTouch(Point screenPos, GeoPoint mapPos, Overlay selectedItem) {
				MarkerOverlay marker = (MarkerOverlay) selectedItem;
				viaPoints.remove(marker.getPosition());
				waypointLayer.removeItem(marker);

				RouteOptions rs = routeService.getRouteState();
				rs.setWaypoints(viaPoints);
				routeService.setRouteState(rs);
				requestRoute(startMarker.getPosition(), endMarker.getPosition());
				return true;
			}
		});
		highlightLayer.setTapListener(new ItemOverlay.ItemClickListener() {
			@Override
			public boolean onClick(Point screenPos, GeoPoint mapPos, Overlay clickedItem) {
				return true;
			}
		});
	}

	public boolean isMiddleMarkersEnabled() {
		return middleMarkersEnabled;
	}

	public void setMiddleMarkersEnabled(boolean middleMarkersEnabled) {
		this.middleMarkersEnabled = middleMarkersEnabled;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public RouteOptions getRouteState() {
		return routeService.getRouteState();
	}

	/**
	 * A given options object supplies viaPoints, or a fresh list when it has none; null resets the
	 * service to new default options and empties viaPoints.
	 */
	public void setRouteState(RouteOptions value) {
		if (value != null) {
			viaPoints = value.getWaypoints();
			if (viaPoints == null) {
				viaPoints = new ArrayList<GeoPoint>();
			}
		} else {
			value = new RouteOptions();
			if (viaPoints != null) {
				viaPoints.clear();
			} else {
				viaPoints = new ArrayList<GeoPoint>();
			}
		}
		routeService.setRouteState(value);
	}

	/**
	 * Index of the highlighted step, shared by the marker tap handler and the next and previous
	 * step methods; highlightStep ignores any index outside the step list.
	 */
	protected int selectedIndex = 0;

	public void selectNextStep() {

		// With no label shown, the index restarts before the first step, so the next call
		// highlights step 0.
		if (highlightLayer.getItemCount() == 0)
			selectedIndex = -1;
		// The upper bound comes from the marker layer's item count, not the step count; at the
		// bound the index is clamped and nothing new is highlighted.
		if (selectedIndex >= markerLayer.getItemCount() - 1) {
			selectedIndex = markerLayer.getItemCount() - 1;
		} else {
			selectedIndex++;
			highlightStep(selectedIndex);
		}
	}

	public void selectPreviousStep() {

		// With no label shown, the index is set to the marker count, so this call drops it by one
		// and highlights that index.
		if (highlightLayer.getItemCount() == 0)
			selectedIndex = markerLayer.getItemCount();
		if (selectedIndex <= 0) {
			selectedIndex = 0;
		} else {
			selectedIndex--;
			highlightStep(selectedIndex);
		}
	}

	public GeoPoint getStartPoint() {
		return startMarker != null ? startMarker.getPosition() : null;
	}

	public GeoPoint getEndPoint() {
		return endMarker != null ? endMarker.getPosition() : null;
	}

	public void highlightStep(int idx) {
		// A route must be set before this is called, since route is read without a null check.
		if (route.getSteps() == null)
			return;
		if (idx < 0 || idx >= route.getSteps().size())
			return;

		highlightLayer.clearItems();
		DirectionStep step = route.getSteps().get(idx);
		// The step's exit is used as an index into the path, which is the same point its middle
		// marker was drawn at.
		GeoPoint pos = route.getPath().get(step.getExit());
		mapView.setCenter(pos);
		TextLabel label = new TextLabel(step.getInstruction(), pos);
		// The label is lifted by the start icon's full height at the first and last step, and by
		// half the middle icon's height elsewhere, because the middle markers are offset by half
		// their icon size.
		if (idx == 0 || idx == route.getSteps().size() - 1) {
			Bitmap icon = MarkerIcons.loadMarkerBitmap(startIconName);
			label.setOffset(new Point(0, -icon.getHeight()));
		} else {
			Bitmap icon = MarkerIcons.loadMarkerBitmap(middleIconName);
			label.setOffset(new Point(0, -icon.getHeight() / 2));
		}
		highlightLayer.createLabel(label);
		mapView.redraw();
	}

	public void clearHighlight() {
		highlightLayer.clearItems();
		mapView.redraw();
	}

	/**
	 * Goes through the same setter that installed the default label tap handler in setupListeners.
	 */
	public void addHighlightClickListener(ItemOverlay.ItemClickListener listener) {
		highlightLayer.setTapListener(listener);
	}

	/**
	 * Goes through the same setter that installed the step-index tap handler in setupListeners.
	 */
	public void addMarkerClickListener(ItemOverlay.ItemClickListener listener) {
		markerLayer.setTapListener(listener);
	}

	public RouteService.RouteListener getUserListener() {
		return userListener;
	}

	/**
	 * This listener receives every request start and every result, including failures and null,
	 * before the planner draws or clears.
	 */
	public void setUserListener(RouteService.RouteListener userListener) {
		this.userListener = userListener;
	}
}
