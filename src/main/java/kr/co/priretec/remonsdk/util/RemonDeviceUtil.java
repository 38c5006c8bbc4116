/*
 * Gathers device and SDK values as strings and a Point, each from a static method with no shared
 * state. The Build-based values need no Context; the telephony and screen values read a system
 * service or resources from the given Context.
 */
package kr.co.priretec.remonsdk.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device values sent with the ad request.<br>
 */
public class RemonDeviceUtil
{
	public static String getDeviceManufacturer()
	{
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel()
	{
		// Spaces are removed, e.g. "A B 10" becomes "AB10"; a null model stays null.
		return Build.MODEL == null ? null : Build.MODEL.replace(" ", "");
	}

	public static String getDeviceOS()
	{
		return "android";
	}

	public static String getDeviceAndroidVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getSDKVersion()
	{
		// A fixed string that is sent as the SDK version.
		return "1.4.1";
	}

	public static String getNetworkCountryIso(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// null when the device has no telephony service.
		return tm == null ? null : tm.getNetworkCountryIso();
	}

	public static String getNetworkOperator(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getNetworkOperator();
	}

	/** Screen size in pixels. */
	public static Point getDeviceScreenSize(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Taken from the current display metrics.
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
