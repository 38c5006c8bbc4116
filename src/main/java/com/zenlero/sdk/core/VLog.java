/*
 * Thin wrappers over android.util.Log at error, info and debug levels. The one-argument forms fill
 * in the shared "zenlero" tag; debug has no one-argument form.
 */
package com.zenlero.sdk.core;

import android.util.Log;

/**
 * SDK log, written only when zenlero_constant.DEBUG is on.
 */
class VLog {
	private static final String TAG = "zenlero";

	static void e(String tag, String msg) {
		if (zenlero_constant.DEBUG) Log.e(tag, msg);
	}

	static void e(String msg) {
		e(TAG, msg);
	}

	static void i(String tag, String msg) {
		if (zenlero_constant.DEBUG) Log.i(tag, msg);
	}

	static void i(String msg) {
		i(TAG, msg);
	}

	static void d(String tag, String msg) {
		if (zenlero_constant.DEBUG) Log.d(tag, msg);
	}
}
