/*
 * Reads the advertising id and the limit-tracking flag by binding straight to the Google Play
 * services ad id service and calling it over a raw Binder. The caller's thread blocks until the
 * service connects. The bind is always undone before the method returns or throws.
 */
package com.bratanor.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the Google Play services ad id service by binding to it, for when
 * the services client class cannot be loaded. Blocking: call it off the main thread.
 */
public class GooglePlayAdvertisingIdClient {

	private static final String	TOKEN	= "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static class AdInfo {
		private final String	id;
		private final boolean	limitAdTracking;

		AdInfo(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getAdvertisingIdInfo(Context context) throws Exception {
		// The connection callback is delivered on the main thread, so waiting on the latch from
		// that thread would never see it and would just time out.
		if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Cannot be called from the main thread");

		final CountDownLatch connected = new CountDownLatch(1);
		// One-element array so the anonymous connection can hand the binder back to this method.
		final IBinder[] binder = new IBinder[1];
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = service;
				connected.countDown();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		// When bindService returns false nothing is bound, so the method throws before the try
		// block and never calls unbindService.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) throw new IOException("Google Play connection failed");
		try {
			// Waits at most 10 seconds. A timeout or a null binder both end in the same
			// IOException, and the finally block below still unbinds.
			if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null) throw new IOException("Google Play connection failed");
			String id;
			boolean limit;
			Parcel data = Parcel.obtain(), reply = Parcel.obtain();
			try {
				// Each call starts with TOKEN as the interface token. The string reply of
				// transaction 1 becomes the id.
				data.writeInterfaceToken(TOKEN);
				binder[0].transact(1, data, reply, 0);
				// Rethrows an exception that the service wrote into the reply, before the payload
				// is read.
				reply.readException();
				id = reply.readString();
			} finally {
				data.recycle();
				reply.recycle();
			}
			// Fresh parcels for the second call, because the first pair was recycled. A non-zero
			// int reply means limit tracking is on.
			data = Parcel.obtain();
			reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(TOKEN);
				data.writeInt(1);
				binder[0].transact(2, data, reply, 0);
				reply.readException();
				limit = reply.readInt() != 0;
			} finally {
				data.recycle();
				reply.recycle();
			}
			// The result is always an AdInfo, so the caller must assign it to that type or get a
			// ClassCastException.
			return (T) new AdInfo(id, limit);
		} finally {
			context.unbindService(connection);
		}
	}
}
