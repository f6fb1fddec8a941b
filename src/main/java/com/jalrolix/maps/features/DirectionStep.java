/*
 * Describes one maneuver of a route: road name, distance, turn code, roundabout flag and exit
 * number. Turn codes may arrive in the legacy 0–9 numbering, and remapTurnType rewrites them in
 * place to TurnCodes. getIcon and getInstruction both switch on TurnCodes values, so for legacy
 * data the remap must run before either is called. Instruction text is fetched from MapConfig by
 * key, with the TurnTexts constants passed as defaults.
 */
package com.jalrolix.maps.features;

import android.graphics.Bitmap;

import com.jalrolix.maps.tile.MapConfig;
import com.jalrolix.maps.tile.MarkerIcons;

public class DirectionStep {

	/**
	 * Codes read by getIcon and getInstruction. The values are not contiguous: nothing is defined
	 * for 9 or 11–16. Any code not listed here falls to the default branch of both switches.
	 */
	public static class TurnCodes {
		
		public static final int GO_AHEAD = 1;
		public static final int RIGHT_LANE = 2;
		public static final int TURN_RIGHT = 3;
		public static final int TWIST_RIGHT = 4;
		public static final int TURN_BACK = 5;
		public static final int TWIST_LEFT = 6;
		public static final int TURN_LEFT = 7;
		public static final int LEFT_LANE = 8;
		public static final int HEAD_ON = 10;
		public static final int TO_DESTINATION = 17;
	}
	
	/**
	 * Older numbering, read only by remapTurnType. The same number can mean a different turn in
	 * each scheme: 3 is a left turn here but a right turn in TurnCodes.
	 */
	private static class LegacyTurnCodes {

		private LegacyTurnCodes() {
			
		}
		
		public static final int STRAIGHT = 0;
		public static final int LEFT_LANE = 1;
		public static final int RIGHT_LANE = 2;
		public static final int TURN_LEFT = 3;
		public static final int TURN_RIGHT = 4;
		public static final int TWIST_LEFT = 5;
		public static final int TWIST_RIGHT = 6;
		public static final int TURN_BACK = 7;
		public static final int TO_DESTINATION = 8;
		public static final int HEAD_ON = 9;
		
	}

	
	/**
	 * Default prefixes passed to MapConfig by getInstruction. Each one ends with a space, which
	 * separates it from the text that follows.
	 */
	public class TurnTexts {
		
		public static final String HEAD_ON = "Bắt đầu từ ";
		
		public static final String GO_AHEAD = "Đi thẳng vào ";
		public static final String RIGHT_LANE = "Chếch sang phải vào ";
		public static final String TURN_RIGHT = "Rẽ phải vào ";
		public static final String TWIST_RIGHT = "Vòng sang phải vào ";
		public static final String TURN_LEFT = "Rẽ trái vào ";
		public static final String TWIST_LEFT = "Vòng sang trái vào ";
		public static final String LEFT_LANE = "Chếch sang trái vào ";
		public static final String TURN_BACK = "Quay đầu xe vào ";
		
		public static final String TO_DESTINATION = "Về đích tại ";
		
		public static final String ROUNDABOUT = "Vào bùng binh ";
		
	}
	
	private String roadName;
	private double distance;
	private int turnType;
	private boolean roundabout;
	/**
	 * Only stored and returned; neither the icon nor the instruction uses it.
	 */
	private int exit;
	
	public DirectionStep() {
	}
	
	/**
	 * The direction argument is stored unchanged, so a legacy code stays legacy until
	 * remapTurnType runs.
	 */
	public DirectionStep(String roadName, double distance, int direction,
			boolean roundabout, int exit) {
		super();
		this.roadName = roadName;
		this.distance = distance;
		this.turnType = direction;
		this.roundabout = roundabout;
		this.exit = exit;
	}
	
	public String getRoadName() {
		return roadName;
	}
	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getTurnType() {
		return turnType;
	}
	
	/**
	 * Rewrites turnType in place, and the rewrite is not idempotent. Legacy 1 (left lane) becomes
	 * 8; a second call would read that 8 as legacy TO_DESTINATION and turn it into 17, so call
	 * this at most once per step.
	 */
	public void remapTurnType(Integer vtraceCompatible) {
		
		// Legacy turn codes are converted only when no value is passed
		if (vtraceCompatible == null) {
			// Example: legacy 4 (turn right) becomes 3, and legacy 9 (head-on) becomes 10. Codes
			// outside 0–9 are kept as they are.
			switch (turnType) {
				case LegacyTurnCodes.STRAIGHT:
					turnType = TurnCodes.GO_AHEAD; break;
				case LegacyTurnCodes.LEFT_LANE:
					turnType = TurnCodes.LEFT_LANE; break;
				case LegacyTurnCodes.RIGHT_LANE:
					turnType = TurnCodes.RIGHT_LANE; break;
				case LegacyTurnCodes.TURN_RIGHT:
					turnType = TurnCodes.TURN_RIGHT; break;
				case LegacyTurnCodes.TURN_LEFT:
					turnType = TurnCodes.TURN_LEFT; break;
				case LegacyTurnCodes.TWIST_LEFT:
					turnType = TurnCodes.TWIST_LEFT; break;
				case LegacyTurnCodes.TWIST_RIGHT:
					turnType = TurnCodes.TWIST_RIGHT; break;
				case LegacyTurnCodes.TURN_BACK:
					turnType = TurnCodes.TURN_BACK; break;
				case LegacyTurnCodes.TO_DESTINATION:
					turnType = TurnCodes.TO_DESTINATION; break;
				case LegacyTurnCodes.HEAD_ON:
					turnType = TurnCodes.HEAD_ON; break;
				default: 
					break;
			}
		}
		
	}
	
	/**
	 * Load the icon bitmap matching this step's turn type
	 * @return		Icon bitmap
	 */
	public Bitmap getIcon() {
		
		String resourceName = "vtmap_direction_";
		
		switch (turnType) {
			case TurnCodes.GO_AHEAD:
				// The if guards only the first append, and the turn suffix is always added. A
				// roundabout GO_AHEAD step yields the prefix plus roundabout_goahead; a plain one
				// yields the prefix plus goahead.
				if (roundabout) resourceName += "roundabout_"; resourceName += "goahead"; 
				break;
			case TurnCodes.LEFT_LANE:
				if (roundabout) resourceName += "roundabout_"; resourceName += "leftlane"; 
				break;
			case TurnCodes.RIGHT_LANE:
				if (roundabout) resourceName += "roundabout_"; resourceName += "rightlane"; 
				break;
			case TurnCodes.TURN_RIGHT:
				if (roundabout) resourceName += "roundabout_"; resourceName += "turnright"; 
				break;
			case TurnCodes.TURN_LEFT:
				if (roundabout) resourceName += "roundabout_"; resourceName += "turnleft"; 
				break;
			case TurnCodes.TWIST_LEFT:
				if (roundabout) resourceName += "roundabout_"; resourceName += "twistleft"; 
				break;
			case TurnCodes.TWIST_RIGHT:
				if (roundabout) resourceName += "roundabout_"; resourceName += "twistright"; 
				break;
			case TurnCodes.TURN_BACK:
				if (roundabout) resourceName += "roundabout_"; resourceName += "turnback"; 
				break;
			// Destination and head-on have no roundabout variant, so the flag is ignored here.
			case TurnCodes.TO_DESTINATION:
				resourceName += "todestination"; 
				break;
			case TurnCodes.HEAD_ON:
				resourceName += "headon"; 
				break;
			// An unknown code leaves only the bare prefix as the resource name.
			default: 
				break;
		}
        
		return MarkerIcons.loadMarkerBitmap(resourceName);
	}
	
	public void setTurnType(int direction) {
		this.turnType = direction;
	}
	public boolean isRoundabout() {
		return roundabout;
	}
	public void setRoundabout(boolean roundabout) {
		this.roundabout = roundabout;
	}
	public int getExit() {
		return exit;
	}
	public void setExit(int exit) {
		this.exit = exit;
	}

	/**
	 * Builds the text as an optional roundabout prefix, then a turn prefix, then a space and the
	 * road name. Each prefix is looked up in MapConfig under a vtmap_direction_ key, with the
	 * matching TurnTexts constant as the default.
	 */
	public String getInstruction() {
		String part1 = "";
		switch (turnType) {
			case TurnCodes.GO_AHEAD:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_goahead", TurnTexts.GO_AHEAD); 
				break;
			case TurnCodes.LEFT_LANE:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_leftlane", TurnTexts.LEFT_LANE); 
				break;
			case TurnCodes.RIGHT_LANE:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_rightlane", TurnTexts.RIGHT_LANE); 
				break;
			case TurnCodes.TURN_RIGHT:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_turnright", TurnTexts.TURN_RIGHT); 
				break;
			case TurnCodes.TURN_LEFT:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_turnleft", TurnTexts.TURN_LEFT); 
				break;
			case TurnCodes.TWIST_LEFT:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_twistleft", TurnTexts.TWIST_LEFT); 
				break;
			case TurnCodes.TWIST_RIGHT:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_twistright", TurnTexts.TWIST_RIGHT); 
				break;
			case TurnCodes.TURN_BACK:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_turnback", TurnTexts.TURN_BACK); 
				break;
			case TurnCodes.TO_DESTINATION:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_todestination", TurnTexts.TO_DESTINATION); 
				break;
			case TurnCodes.HEAD_ON:
				part1 = MapConfig.getStringOrDefault("vtmap_direction_headon", TurnTexts.HEAD_ON); 
				break;
			// An unknown code gives an empty prefix, so the result is just a space and the road
			// name.
			default:
				part1 = "";
				break;
		}

		String part2 = "";
		if (roundabout) {
			String roodaboutString = MapConfig.getStringOrDefault("vtmap_direction_roundabout", TurnTexts.ROUNDABOUT);
			// Inside a roundabout the turn text is lowercased after the roundabout text, so it
			// reads as one phrase. Example for TURN_LEFT: ROUNDABOUT + lowercased TURN_LEFT + " "
			// + road name.
			part2 += roodaboutString + part1.toLowerCase();	
		}
		else part2 += part1;
		
		// By string concatenation, a null road name is appended as the text null.
		part2 += " " + this.roadName;
		
		return part2;
	}
}
