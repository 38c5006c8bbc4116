/*
 * Looks up the device's advertising id and limit-ad-tracking flag off the main thread and hands
 * them to a listener. fetchAdvertisingInfo starts an AdvertisingIdTask. Its background step calls
 * the static getAdvertisingIdInfo of the Play services client class by reflection and falls back
 * to GooglePlayAdvertisingIdClient on any exception. onPostExecute then reads the id and flag
 * through the two reflective helpers and wraps them in AdvertisingIdInfo. The task holds the
 * listener and context only weakly, so a collected listener gets no callback.
 */
package com.bratanor.util;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/***
 * Advertising Id Fetch(Google play services)
 * 
 */
public class AdvertisingIdFetcher {
	
	/**
	 * Resolved with Class.forName in loadAdvertisingInfo; if the class cannot be found, the
	 * exception sends the task to its fallback client.
	 */
	private static String adIdClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

	public interface AdvertisingIdListener {

		public void onAdInfoReady(AdvertisingIdInfo result);
		
	}

	public static class AdvertisingIdInfo {

		public final String adId;
		/**
		 * Holds "n" when the platform reports limit-ad-tracking enabled and "y" otherwise, as
		 * mapped in onPostExecute.
		 */
		public final String limitAdTracking;

		public AdvertisingIdInfo(final String id, final String tracking) {
			adId = id;
			limitAdTracking = tracking; // n or y
		}
	}

	/**
	 * Reads the advertising id from the given info object by reflection.
	 */
	static String getAdIdOrDefault(final Object adInfo,
			final String defaultId) {
		String adId;
		try {
			// Any exception from the reflective call, or a non-String result failing the cast,
			// yields defaultId; onPostExecute passes "".
			adId = (String) new ReflectionUtils.MethodInvoker(adInfo, "getId").invoke();
		} catch (Exception e) {
			adId = defaultId;
		}
		return adId;
	}

	static boolean isLimitAdTrackingOrDefault(final Object adInfo,
			final boolean defaultFlag) {
		boolean isTracking = defaultFlag;
		try {
			final Boolean value = (Boolean) new ReflectionUtils.MethodInvoker(
					adInfo, "isLimitAdTrackingEnabled").invoke();
			// A null result keeps defaultFlag, and so does any exception from the call;
			// onPostExecute passes false.
			if (value != null ) { isTracking = value; }
		} catch (Exception e) {
		}
		return isTracking;
	}

	/**
	 * Fetches the advertising id info from Google Play services in the
	 * background.
	 */
	public static void fetchAdvertisingInfo(final Context context,
			final AdvertisingIdListener listener) {
		try {
			final AdvertisingIdTask task = new AdvertisingIdTask(context,listener);
			AsyncHelper.execute(task);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onAdInfoReady(null);
			}
		}
	}

	private static class AdvertisingIdTask extends
			AsyncTask<Void, Void, Object> {

		private  WeakReference<AdvertisingIdListener> listenerRef;
		
		private  WeakReference<Context> contextRef;

		public AdvertisingIdTask(final Context context,final AdvertisingIdListener listener) {
			contextRef = new WeakReference<Context>(context);
			listenerRef = new WeakReference<AdvertisingIdListener>(listener);
		}

		protected Object loadAdvertisingInfo(final Void... params) {
			Object adInfo = null;
			try {
				
				Context context =  contextRef.get();
				
				// With the context already collected, no lookup runs and a null adInfo reaches
				// onPostExecute.
				if(context!=null){
					final ReflectionUtils.MethodInvoker invoker = new ReflectionUtils.MethodInvoker(
							null,"getAdvertisingIdInfo").setStaticClass(
							Class.forName(adIdClassName)).addParameter(
							Context.class, context);
					adInfo = invoker.invoke();
				}
				

			} catch (Exception e) {
				e.printStackTrace();
				// Runs after any exception from the reflective path, including a missing class; it
				// gets null if the context has been collected by then.
				try {
					adInfo = GooglePlayAdvertisingIdClient
							.getAdvertisingIdInfo(contextRef.get());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return adInfo;
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Runs on the AsyncTask worker thread, keeping the blocking lookup off the main
			// thread.
			return loadAdvertisingInfo(params);
		}

		@Override
		protected void onPostExecute(final Object adInfo) {
			// onPostExecute runs on the main thread, so the listener is also called there.
			final String adId = getAdIdOrDefault(adInfo, "");
			final boolean isLimitAdTrackingEnabled = isLimitAdTrackingOrDefault(
					adInfo, false);

			BratanorLog.logInfo("onPostExecute : " + adId + " / "
					+ isLimitAdTrackingEnabled);

			final AdvertisingIdListener listener = listenerRef.get();
			if (listener != null) {
				// Example: a flag of true gives limitAdTracking "n", and false gives "y".
				listener.onAdInfoReady(new AdvertisingIdInfo(adId,
						isLimitAdTrackingEnabled ? "n" : "y"));
			}

		}
	}

}
