package com.brilavik.common.network.request;

import android.os.Handler;
import android.os.Looper;

import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Runs a RequestNTCommon: the GET on a worker thread, then RequestNTCommon.process with the body
 * (null when the server does not answer 200), which reports to its listener on the main thread.
 */
public class NTConnector {

	/**
	 * Posts to the main thread, whatever thread calls request.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void request(final RequestNTCommon request) {
		if (!MZUtils.isOnline(request.getContext())) {
			// Posted rather than called, so the listener runs on the main thread even when
			// offline.
			mainHandler.post(new Runnable() {
				public void run() {
					request.onInternetNotSupport();
				}
			});
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					conn = (HttpURLConnection) request.getUrl().openConnection();
					conn.setRequestMethod(request.getMethod());
					conn.setConnectTimeout(request.getConnectionTimeOut());
					conn.setReadTimeout(request.getSocketTimeOut());
					// Any other status leaves is null, so process gets no body.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) is = conn.getInputStream();
				} catch (Exception e) {
					// Errors are only logged. process still runs, with a null stream.
					MzLog.ntlog("request fail : " + e);
				}
				// Runs before close, so the parser reads an open stream.
				request.process(request.getContext(), is, mainHandler, false);
				try {
					if (is != null) is.close();
				} catch (Exception ignore) {
				}
				if (conn != null) conn.disconnect();
			}
		}).start();
	}
}
