package com.zenlero.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zenlero.sdk.ZenleroActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

class Utils {

	static class AdvertisingUtils {

		interface AdvertisingInfoListener {
			void onAdvertisingInfo(AdvertisingInfo info);
		}

		static class AdvertisingInfo {
			final String advertisingId;
			final boolean isLimitAdTrackingEnabled;

			AdvertisingInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
				this.advertisingId = advertisingId;
				this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
			}
		}

		/**
		 * Reads the advertising id from Google Play services on a worker thread and keeps it in
		 * __zenlero_sdk, which sends it with each ad request. Without Play services nothing is
		 * kept and the listener is not called.
		 */
		static void internalFetchAdvertisingInfoAsync(final Context context, final AdvertisingInfoListener listener) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// This call blocks, which is why it runs on this worker thread.
						AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
						__zenlero_sdk sdk = __zenlero_sdk.getInstance();
						sdk.setAdvertisingInfo(info.getId(), info.isLimitAdTrackingEnabled());
						// The listener gets what the SDK holds after the set, and it runs on this
						// worker thread, not the main one.
						if (listener != null) listener.onAdvertisingInfo(sdk.getAdverInfo());
					} catch (Throwable e) {
						VLog.e("[AdvertisingInfo] " + e);
					}
				}
			}).start();
		}
	}

	/**
	 * Reports crashes that pass through the SDK's code to the trace server, then hands them on to
	 * the handler that was there before.
	 */
	static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
		private final Context mContext;
		private final Thread.UncaughtExceptionHandler mNext;

		private ExceptionHandler(Context context, Thread.UncaughtExceptionHandler next) {
			mContext = context;
			mNext = next;
		}

		static void register(Context context) {
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			// Skipped when already installed, so registering twice neither chains the handler to
			// itself nor reports a crash twice. The application context is kept because the
			// handler outlives any activity.
			if (!(current instanceof ExceptionHandler))
				Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context.getApplicationContext(), current));
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			// A plain substring test on the whole trace; any frame or message naming an SDK
			// package counts.
			if (trace.toString().contains("com.zenlero.sdk")) {
				try {
					// Failures while reporting are swallowed, so the crash still reaches the
					// previous handler.
					Api.RequestTraceReposting.execute(mContext, trace.toString());
				} catch (Throwable ignored) {
				}
			}
			// Passing it on keeps the app's own or the platform's crash handling.
			if (mNext != null) mNext.uncaughtException(thread, ex);
		}
	}

	static class ManifestUtils {
		/**
		 * The player screen must be declared, or the ad can never show.
		 */
		static boolean checkVideoActivitiesDeclared(Context context) {
			try {
				// Flags 0: only whether it exists matters. NameNotFoundException means the
				// manifest does not declare it.
				context.getPackageManager().getActivityInfo(new ComponentName(context, ZenleroActivity.class), 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// Uses Log rather than VLog, so this shows even when DEBUG is off.
				Log.e("zenlero", "ZenleroActivity is not declared in AndroidManifest.xml");
				return false;
			}
		}
	}
}
