/*
 * Logging wrapper that writes to the Android log under the tag "MZ" only while the static ISLOG
 * flag is true; datalog and ntlog log at debug level, the same as d.
 */
package com.brilavik.common;

import android.content.Context;
import android.util.Log;

public class MzLog {
	/**
	 * False by default; while it stays false, every method in this class does nothing.
	 */
	public static boolean ISLOG =false;
	public static Context con = null;
    public static final void e(String message) {
    	if(ISLOG)
            Log.e("MZ", message);
    }
    public static final void d(String message) {
    	if(ISLOG)
            Log.d("MZ", message);
    }
    public static final void i(String message) {
    	if(ISLOG)
            Log.i("MZ", message);
    }
    public static final void datalog(String message) {
    	if(ISLOG)
            Log.d("MZ", message);
    }
    
    public static final void ntlog(String message) {
    	if(ISLOG)
            Log.d("MZ", message);
    }
}
