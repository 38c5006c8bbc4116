package io.bluemoon.helper;

import android.content.Context;

public class NativeAdHelper {

	/**
	 * Does nothing.
	 */
	public static void onSplash(Context context)
	{
	}
}
