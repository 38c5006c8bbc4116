package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Message;

/** Outcome of a RequestNTCommon, on the main thread. */
public interface OnConnectionListener {

	void onConnection(Context context, RequestNTCommon.CONNECTION result, RequestNTCommon request, Message msg);

	/**
	 * Called instead of onConnection when the device is offline.
	 */
	void onInternetNotSupport(Context context, RequestNTCommon request, Message msg);
}
