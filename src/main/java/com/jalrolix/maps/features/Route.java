/*
 * Holds one routing result: its status, total length, direction steps, decoded path points, via
 * points and the server's algorithm code. The list setters return the route itself so calls can be
 * chained, and each add method creates its list on first use. The route is filled in field by
 * field by the code that parses a response, and finalizeSteps is then called once to normalise the
 * steps before the route is handed on.
 */
package com.jalrolix.maps.features;

import com.jalrolix.maps.geo.GeoPoint;

import java.util.ArrayList;

public class Route {
	private double length;
	private ArrayList<DirectionStep> steps;
	private ArrayList<GeoPoint> path;
	private ArrayList<GeoPoint> viaPoints;
	private ResponseStatus status;
	/**
	 * Null means the response carried no algorithm code, and in finalizeSteps the null case is the
	 * one that selects the full step rewrite.
	 */
	private Integer algorithm = null;

	public static class TurnType {
		public static int CODE_1 = 1;
		public static int CODE_2 = 1;
		public static int CODE_3 = 2;
		public static int CODE_4 = 3;
		public static int CODE_5 = 4;
		public static int CODE_6 = 5;
		public static int CODE_7 = 6;
		public static int CODE_8 = 7;
		public static int CODE_9 = 8;
	}

	public static class ManeuverType {
		public static int CODE_1 = 10;
		public static int CODE_2 = 1;
		public static int CODE_3 = 8;
		public static int CODE_4 = 2;
		public static int CODE_5 = 7;
		public static int CODE_6 = 3;
		public static int CODE_7 = 6;
		public static int CODE_8 = 4;
		public static int CODE_9 = 5;
		public static int CODE_10 = 17;
	}

	public Route() {
	}

	/**
	 * statusCode is mapped to the status.
	 */
	public Route(int statusCode, double length, ArrayList<DirectionStep> steps, ArrayList<GeoPoint> path) {
		this.status = ResponseStatus.fromCode(statusCode);
		this.length = length;
		// The lists are stored by reference, so later changes made through the caller's lists show
		// up in this route.
		this.steps = steps;
		this.path = path;
	}

	public double getLength() {
		return length;
	}

	public Route setLength(double length) {
		this.length = length;
		return this;
	}

	public ArrayList<DirectionStep> getSteps() {
		return steps;
	}

	public Route setSteps(ArrayList<DirectionStep> steps) {
		this.steps = steps;
		return this;
	}

	public Route addStep(DirectionStep step) {
		if (steps == null) {
			steps = new ArrayList<DirectionStep>();
		}
		steps.add(step);
		return this;
	}

	public Route addPathPoint(GeoPoint pathPt) {
		if (path == null) {
			path = new ArrayList<GeoPoint>();
		}
		path.add(pathPt);
		return this;
	}

	public ArrayList<GeoPoint> getPath() {
		return path;
	}

	public Route setPath(ArrayList<GeoPoint> path) {
		this.path = path;
		return this;
	}

	public Route setViaPoints(ArrayList<GeoPoint> path) {
		this.viaPoints = path;
		return this;
	}

	public Route addViaPoint(GeoPoint pt) {
		if (viaPoints == null) {
			viaPoints = new ArrayList<GeoPoint>();
		}
		viaPoints.add(pt);
		return this;
	}

	public ArrayList<GeoPoint> getViaPoints() {
		return viaPoints;
	}

	public ResponseStatus getStatus() {
		return status;
	}

	public void setStatus(ResponseStatus status) {
		this.status = status;
	}

	public void setStatusCode(int statusCode) {
		this.status = ResponseStatus.fromCode(statusCode);
	}

	public Integer getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(Integer algorithm) {
		this.algorithm = algorithm;
	}

	public void setReserved(int reserved) {
	}

	public boolean isAlternative() {
		// The null check must come first, because comparing a null Integer with 2 would unbox it
		// and throw a NullPointerException.
		return algorithm != null && algorithm == 2;
	}

	public boolean isFallbackRoute() {
		return algorithm != null && algorithm == 2;
	}

	/**
	 * When steps is not null, it needs at least one entry, because the start step copies the first
	 * step's road name; with no algorithm code, each call inserts another start step, so it should
	 * run once per route.
	 */
	public void finalizeSteps() {
		if (steps == null)
			return;
		// With no algorithm code, a start step is put in front and names and distances move back
		// by one step. For example, A(a,5) B(b,7) C(c,9) becomes S(a,5) A(b,7) B(c,9) C(c,0), so
		// each step carries the road and distance that follow it.
		if (algorithm == null) {
			// add START manever
			DirectionStep startStep = new DirectionStep();
			startStep.setDistance(0);
			startStep.setExit(0);
			startStep.setRoadName(steps.get(0).getRoadName());
			startStep.setRoundabout(false);
			startStep.setTurnType(10);
			steps.add(0, startStep);
			for (int i = 1; i < steps.size() - 1; i++) {
				steps.get(i).setRoadName(steps.get(i + 1).getRoadName());
			}
			for (int i = 0; i < steps.size() - 1; i++) {
				steps.get(i).setDistance(steps.get(i + 1).getDistance());
			}
			steps.get(steps.size() - 1).setDistance(0);
			// Remap TURN TYPE
			for (int i = 1; i < steps.size(); i++) {
				steps.get(i).remapTurnType(algorithm);
			}
		} else if (algorithm != 2) {
			// For any code other than 2, only the first step's turn type is overwritten; code 2
			// leaves the steps as they were received.
			steps.get(0).setTurnType(10);
		}

	}
}
