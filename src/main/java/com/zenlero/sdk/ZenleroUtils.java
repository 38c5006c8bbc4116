package com.zenlero.sdk;

import android.content.Context;

import com.zenlero.sdk.core.__zenlero_sdk;

/**
 * Hands ZenleroSDK the core class it drives by reflection.
 */
public class ZenleroUtils {

	/**
	 * The core ships inside this build, so the class is always the bundled one.
	 */
	public static Class<?> getZenleroSDK(Context context) {
		// The context is unused, and nothing is loaded; the core class is linked into this build.
		return __zenlero_sdk.class;
	}

	/**
	 * Chooses the test channel for core updates. The bundled core is never replaced at run time,
	 * so there is nothing to switch.
	 */
	public static void setTestUpdate(Context context, boolean isTest) {
	}
}
