/*
 * Writes messages to the Android log under one tag, only while the static enabled flag is set; the
 * debug and warning calls prefix the message with a heap snapshot.
 */
package com.bratanor.util;

import android.util.Log;

public class BratanorLog {
	
	public static boolean enabled = false;

	/**
	 * Free and total heap, divided by 1024, formatted as "[F_free/total]".
	 */
	public static String memoryUsage() {
		Runtime info = Runtime.getRuntime();
		int freeSize = (int) info.freeMemory() / 1024;
		int totalSize = (int) info.totalMemory() / 1024;
		return "[F_" + freeSize + "/" + totalSize + "]";
	}
	
	public static void logError(String log) {
		if(enabled) Log.e("AdSdk", log);
	}
	
	public static void logInfo(String log) {
		if(enabled) Log.i("AdSdk", log);
	}
	
	public static void logDebug(String log) {
		if(enabled) Log.d("AdSdk", memoryUsage() + " - " + log);
	}
	
	public static void logWarn(String log) {
		if(enabled) Log.w("AdSdk", memoryUsage() + " - " + log);
	}
}
