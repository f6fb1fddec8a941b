/*
 * Keeps named Stopwatch instances in one static map shared by all callers. createStopwatch
 * replaces any existing entry with a fresh, unstarted one. Starting or stopping an unknown name
 * does nothing, and getStopwatch returns null for it.
 */
package com.jalrolix.common.util;

import java.util.HashMap;

public class StopwatchRegistry {
	static HashMap<String, Stopwatch> stopwatches = new HashMap<String, Stopwatch>();

	public static void createStopwatch(String clockName) {
		stopwatches.put(clockName, new Stopwatch());
	}
	
	public static Stopwatch getStopwatch(String clockName) {
		Stopwatch sw = stopwatches.get(clockName);
		return sw;
	}
	
	public static void startStopwatch(String clockName) {
		Stopwatch sw = getStopwatch(clockName);
		if(sw != null) {
			sw.start();
		}
	}
	
	public static void stopStopwatch(String clockName) {
		Stopwatch sw = getStopwatch(clockName);
		if(sw != null) {
			sw.stop();
		}
	}
	
	public static void verifyStopwatch(String clockName, String tag) {
		Stopwatch sw = getStopwatch(clockName);
		if(sw == null) {
		}
	}
}
