/*
 * Measures one interval in nanoseconds. start resets the reading, stop sets elapsed, and
 * getElapsed returns the last stopped span, or zero.
 */
package com.jalrolix.common.util;

public class Stopwatch {
	long startTime;
	long stopTime;
	long elapsed ;
	
	public void start()
	{
		startTime = System.nanoTime();
		stopTime = startTime;
		elapsed = 0;
	}
		
	public void stop()
	{
		stopTime = System.nanoTime();
		elapsed = stopTime - startTime;
	}
	
	public long getElapsed() {
		return elapsed;
	}
}
