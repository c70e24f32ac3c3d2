// Stands in for Vitamio's io.vov.vitamio.utils.Log (library not served): hands on to android.util.Log.
package io.vov.vitamio.utils;

public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
