/*
 * Static, mutable, process-wide debug and monitoring flags and a log start time.
 */
package com.evmetix.torronix.abview;

public class AbAppData {
	public static boolean DEBUG = false;
	
	public static long startLogTimeInMillis = 0;
	
	public static boolean mMonitorOpened = false;
}
