/*
 * Wraps Google Play services' advertising id lookup and copies the result into this class's own
 * AdInfo.
 */
package com.dorretec.android.util;

import android.content.Context;

/** Reads the device's advertising id through Google Play services (worker thread only). */
public class AdvertisingIdClient {

	public static final class AdInfo {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// This call blocks and throws when Play services is missing or when it is called on the
		// main thread, and the exception goes to the caller.
		com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
				com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
		// The two values are copied out so that callers never handle the Play services type.
		return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
	}
}
