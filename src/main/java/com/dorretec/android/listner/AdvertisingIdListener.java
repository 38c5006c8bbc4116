package com.dorretec.android.listner;

import com.dorretec.android.util.AdvertisingIdClient;

/** Result of GetAdvertisingIdTask; null when the id could not be read. */
public interface AdvertisingIdListener {
	/**
	 * Called on the main thread from onPostExecute. Check adInfo for null first.
	 */
	void onReceivedAdvertisingId(AdvertisingIdClient.AdInfo adInfo);
}
