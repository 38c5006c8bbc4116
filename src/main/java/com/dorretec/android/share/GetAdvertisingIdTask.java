/*
 * AsyncTask that runs AdvertisingIdClient on a worker thread and delivers the outcome on the main
 * thread.
 */
package com.dorretec.android.share;

import android.content.Context;
import android.os.AsyncTask;

import com.dorretec.android.listner.AdvertisingIdListener;
import com.dorretec.android.util.AdvertisingIdClient;
import com.brilavik.common.MzLog;

/** Reads the advertising id off the main thread and hands it (or null) to the listener. */
public class GetAdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingIdClient.AdInfo> {

	private final Context context;
	private final AdvertisingIdListener listener;

	public GetAdvertisingIdTask(Context context, AdvertisingIdListener listener) {
		// The application context outlives any activity, so a slow lookup keeps no screen alive.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	@Override
	protected AdvertisingIdClient.AdInfo doInBackground(Void... params) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			// Every failure, such as Play services being missing, is logged and turned into null.
			MzLog.e("advertising id : " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(AdvertisingIdClient.AdInfo adInfo) {
		// Runs on the main thread. A null listener simply drops the result.
		if (listener != null) listener.onReceivedAdvertisingId(adInfo);
	}
}
