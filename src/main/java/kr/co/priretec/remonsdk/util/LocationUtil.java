package kr.co.priretec.remonsdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known position of the device, sent with the ad request when the user agreed to the terms.<br>
 */
public class LocationUtil
{
	private static final LocationUtil instance = new LocationUtil();

	public static LocationUtil getInstance()
	{
		return instance;
	}

	/** {latitude, longitude} as text; both null without consent, permission or a fix. */
	public String[] getLocation(Context context, boolean terms)
	{
		String[] loc = new String[2];
		// The array is never null: without consent, context or permission it is returned as {null,
		// null}.
		if(!terms || context == null || !isGpsParams(context))	return loc;
		try {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for(String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// Picks the newest fix across enabled providers by fix time, not by accuracy.
				if(l != null && (best == null || l.getTime() > best.getTime()))	best = l;
			}
			if(best != null) {
				loc[0] = String.valueOf(best.getLatitude());
				loc[1] = String.valueOf(best.getLongitude());
			}
		} catch(Exception e) {
			// Failures are only logged, and the caller then gets the nulls.
			Log.getInstance().e("LocationUtil", "Exception : " + e.toString());
		}
		return loc;
	}

	/** Whether the app may read the location. */
	public boolean isGpsParams(Context context)
	{
		return RemonUtil.CheckValidGpsPremission(context);
	}
}
