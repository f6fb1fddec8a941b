/*
 * A process-wide stopwatch kept in static fields, so all callers share one timer and one lap. Each
 * start or stop records System.currentTimeMillis(), and the getters return stop minus start; stop
 * must be called after start for the result to be current.
 */
package com.jalrolix.common.util;

public class Stopwatch2 {
 
    private static long startTime = 0;
    private static long stopTime = 0;
 
    private static long lapStartTime = 0;
    private static long lapStopTime = 0;
 
    public static long startTimer() {
        startTime = System.currentTimeMillis();
        return startTime;
    }

    public static long getElapsedTime() {
        // For example, a start at 1000 and a stop at 1500 give 500; starting again without
        // stopping gives a negative value.
        return stopTime - startTime;
    }
 
    public static void stopTimer() {
        stopTime = System.currentTimeMillis();
    }
 
    public static long startLap() {
        lapStartTime = System.currentTimeMillis();
        return lapStartTime;
    }

    public static long getLapTime() {
        return lapStopTime - lapStartTime;
    }

    public static void stopLap() {
        lapStopTime = System.currentTimeMillis();        
    }
}
