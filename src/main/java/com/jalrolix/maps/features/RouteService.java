/*
 * Fetches routes and parses them from the routing response. computeRoute builds the URL from the
 * two points and the current routeState options, then downloads the text on the calling thread. It
 * repairs one malformed response shape and turns the JSON into a Route with status, algorithm
 * code, length, decoded path, steps and via points, then calls finalizeSteps. requestRouteAsync
 * runs the same work in an AsyncTask, so the download happens on a background thread while the
 * listener's onRequestStarted and onRouteReceived run on the UI thread before and after it.
 */
package com.jalrolix.maps.features;

import android.os.AsyncTask;

import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.maps.tile.MapUrls;
import com.jalrolix.maps.tile.TileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteService {
	public interface RouteListener {
		void onRequestStarted(RouteService sender);

		void onRouteReceived(Route route);
	}

	private static String unnamedRoadName = "Đường không tên";
	private RouteOptions routeState = new RouteOptions();

	public RouteService() {
	}

	public RouteService(RouteOptions options) {
		setRouteState(options);
	}

	public RouteOptions getRouteState() {
		return routeState;
	}

	/**
	 * Null is ignored, so routeState always holds an options object.
	 */
	public void setRouteState(RouteOptions value) {
		if (value != null) {
			routeState = value;
		}
	}

	public Route computeRoute(GeoPoint startPoint, GeoPoint endPoint) {

		Route route = new Route();
		route.setStatus(ResponseStatus.UNKNOWN_ERROR);

		if (startPoint == null || endPoint == null) {
			route.setStatus(ResponseStatus.INVALID_REQUEST);
			return route;
		}

		String url = MapUrls.getRoutingUrl(startPoint, endPoint, routeState);

		String response = TileUtils.downloadText(url);
		if (response == null || response.length() == 0) {
			route.setStatus(ResponseStatus.INVALID_REQUEST);
		} else {
			// A hack to handle invalid server responses
			if (response.charAt(0) != '{' && response.indexOf(',') >= 0) {
				String statusHack = "";
				int i = 0;
				while (response.charAt(i) != ',') {
					statusHack += response.charAt(i++);
				}
				response = "{\"status\":" + statusHack + "," + response.substring(i + 1).trim().substring(1);
			}

			try {
				JSONObject rst = new JSONObject(response);
				// Both keys are required even for error statuses; without them the response counts
				// as an invalid request.
				if (!rst.has("status") || !rst.has("path")) {
					route.setStatus(ResponseStatus.INVALID_REQUEST);
					return route;
				}
				int statusCode = rst.getInt("status");

				Integer algorithm = null;
				if (rst.has("algo"))
					algorithm = rst.getInt("algo");

				route.setStatusCode(statusCode);
				// A status other than OK keeps its mapped value unless the algorithm code is 2,
				// which forces ERROR; nothing else is parsed in that case.
				if (route.getStatus() != ResponseStatus.OK) {
					if (algorithm != null) {
						if (2 == algorithm) {
							route.setStatus(ResponseStatus.ERROR);
						}
					}
				} else {
					route.setAlgorithm(algorithm);
					// Path, steps and via points are read only for OK responses, and directions
					// and via_points are optional. The algorithm code decides how the path is
					// decoded.
					route.setLength(rst.getLong("length"));

					ArrayList<GeoPoint> path = parsePathPoints(rst.getString("path"), algorithm);
					route.setPath(path);

					if (rst.has("directions")) {
						JSONArray directions = rst.getJSONArray("directions");
						ArrayList<DirectionStep> steps = parseSteps(directions);
						route.setSteps(steps);
					}

					if (rst.has("via_points")) {
						JSONArray markers = rst.getJSONArray("via_points");
						ArrayList<GeoPoint> markersPoints = parseViaPoints(markers);
						route.setViaPoints(markersPoints);
					}

				}

			} catch (Exception e) {
				// Any failure while parsing, including failures from the decoders, marks the route
				// ERROR and keeps whatever fields were already set.
				e.printStackTrace();
				route.setStatus(ResponseStatus.ERROR);
			}
		}

		if (route != null) {
			// This runs for every outcome; for routes without steps it returns at once.
			route.finalizeSteps();
		}

		return route;
	}

	public void requestRouteAsync(GeoPoint startPoint, GeoPoint endPoint, RouteListener listener) {
		(new RouteTask(this, listener)).execute(startPoint, endPoint);
	}

	private ArrayList<GeoPoint> parsePathPoints(String pathStr, Integer algorithm) {
		if (pathStr == null || pathStr.length() == 0)
			return null;

		ArrayList<GeoPoint> pathPoints = null;
		// Code 2 paths use the scaled decoder with factor 5.0, and all other paths use the
		// default-mode decoder.
		if (algorithm != null && algorithm == 2) {
			pathPoints = TileUtils.decodePolylineScaled(pathStr, 5.0);
		} else {
			pathPoints = TileUtils.decodePolyline(pathStr, MapUrls.DEFAULT_MODE);
		}
		return pathPoints;
	}

	private ArrayList<DirectionStep> parseSteps(JSONArray jsonSteps) {
		// An empty array gives null rather than an empty list.
		if (jsonSteps == null || jsonSteps.length() == 0)
			return null;
		ArrayList<DirectionStep> resultSteps = new ArrayList<DirectionStep>();
		int nSteps = jsonSteps.length();

		for (int i = 0; i < nSteps; i++) {
			try {
				JSONObject stepObj = jsonSteps.getJSONObject(i);
				DirectionStep step = parseStep(stepObj);
				// A step whose fields fail to parse comes back null and is skipped, but an entry
				// that is not an object discards the whole list.
				if (step != null) {
					resultSteps.add(step);
				}
			} catch (JSONException e) {
				resultSteps = null;
				break;
			}
		}

		return resultSteps;
	}

	private ArrayList<GeoPoint> parseViaPoints(JSONArray jsonViaPoints) {
		// Only inner entries are kept, so fewer than three entries gives null. With four entries,
		// entries 1 and 2 become points, and any malformed entry discards them all.
		if (jsonViaPoints == null || jsonViaPoints.length() < 3)
			return null;
		ArrayList<GeoPoint> resultViaPoints = new ArrayList<GeoPoint>();
		int nSteps = jsonViaPoints.length();
		for (int i = 1; i < nSteps - 1; i++) {
			try {
				JSONArray stepObj = jsonViaPoints.getJSONArray(i);
				resultViaPoints.add(new GeoPoint(stepObj.getDouble(0), stepObj.getDouble(1)));
			} catch (JSONException e) {
				return null;
			}
		}

		return resultViaPoints;
	}

	private DirectionStep parseStep(JSONObject stepObj) {
		if (stepObj == null)
			return null;
		DirectionStep step = new DirectionStep();
		try {
			if (stepObj.has("name")) {
				String nameStr = stepObj.getString("name");
				// Blank names are replaced by unnamedRoadName, and keys that are absent leave the
				// step's defaults.
				if (nameStr == null || nameStr.trim().length() == 0)
					nameStr = unnamedRoadName;
				step.setRoadName(nameStr);
			}
			if (stepObj.has("distance"))
				step.setDistance(stepObj.getDouble("distance"));
			if (stepObj.has("turn"))
				step.setTurnType(stepObj.getInt("turn"));
			if (stepObj.has("roundAbout"))
				step.setRoundabout(stepObj.getBoolean("roundAbout"));
			// The index value becomes the step's exit, which the planner uses as an index into the
			// path.
			if (stepObj.has("index"))
				step.setExit(stepObj.getInt("index"));
		} catch (JSONException e) {
			step = null;
		}

		return step;
	}

	protected class RouteTask extends AsyncTask<Object, Void, Route> {
		private RouteListener listener;
		private RouteService service;

		public RouteTask(RouteService service, RouteListener listener) {
			super();
			this.service = service;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			if (listener != null)
				listener.onRequestStarted(service);
		}

		@Override
		protected Route doInBackground(Object... params) {
			Route result = null;
			// Missing or null points give INVALID_REQUEST without any download.
			if (params.length < 2) {
				result = new Route();
				result.setStatus(ResponseStatus.INVALID_REQUEST);
			} else {
				GeoPoint startPoint = (GeoPoint) params[0];
				GeoPoint endPoint = (GeoPoint) params[1];
				if (startPoint == null || endPoint == null) {
					result = new Route();
					result.setStatus(ResponseStatus.INVALID_REQUEST);
				} else {
					result = service.computeRoute(startPoint, endPoint);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Route result) {
			deliverResult(result);
		}

		protected void deliverResult(Route result) {
			if (listener != null)
				listener.onRouteReceived(result);
		}
	}
}
