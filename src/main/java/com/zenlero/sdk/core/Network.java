/*
 * Sends form-encoded GET or POST requests, each on its own new thread, and hands the parsed result
 * to a listener on the main thread. A subclass of MQRequest supplies parseNetworkResponse and may
 * override getMethod and getContentType. execute then encodes the params, builds the URL or the
 * body, reads the whole response into an MQResult and passes it to the parser. An exception before
 * parsing finishes leaves the result null, and the listener is still called with that null.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain HTTP requests of the SDK, sent on a worker thread.
 */
class Network {

	enum HttpMethod {
		GET, POST
	}

	interface MQListener<T> {
		void onResult(T result);
	}

	static class MQResult {
		final int statusCode;
		final String body;

		MQResult(int statusCode, String body) {
			this.statusCode = statusCode;
			this.body = body;
		}
	}

	abstract static class MQRequest<T> {
		private final Context mContext;
		private final String mUrl;
		/**
		 * LinkedHashMap keeps params in insertion order. Adding the same name twice keeps the last
		 * value, at the position of the first.
		 */
		private final Map<String, String> mParams = new LinkedHashMap<String, String>();
		/** Form-encoded params, made by bindNetworkRequestParams. */
		private String mEncodedParams = "";

		MQRequest(Context context, String url) {
			mContext = context;
			mUrl = url;
		}

		void addParam(String name, String value) {
			mParams.put(name, value);
		}

		public HttpMethod getMethod() {
			return HttpMethod.GET;
		}

		public String getContentType() {
			return "application/x-www-form-urlencoded";
		}

		protected void bindNetworkRequestParams() {
			StringBuilder sb = new StringBuilder();
			try {
				for (Map.Entry<String, String> e : mParams.entrySet()) {
					if (sb.length() > 0) sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException ignored) {
				// UTF-8 is always there
			}
			mEncodedParams = sb.toString();
		}

		protected abstract T parseNetworkResponse(MQResult response);

		/**
		 * Sends the request; the listener, when given, gets the parsed answer (null on failure)
		 * on the main thread.
		 */
		void execute(final MQListener<T> listener) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					T result = null;
					try {
						bindNetworkRequestParams();
						boolean post = getMethod() == HttpMethod.POST;
						// For GET, the encoded params are appended to the URL, joined with & when
						// the URL already has a query; for POST they go in the body instead.
						// Example: url a/b?x=1 with param k=v gives a/b?x=1&k=v.
						String url = post || mEncodedParams.length() == 0 ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + mEncodedParams;
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
						conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
						conn.setRequestMethod(getMethod().name());
						try {
							if (post) {
								conn.setDoOutput(true);
								conn.setRequestProperty("Content-Type", getContentType());
								OutputStream out = conn.getOutputStream();
								out.write(mEncodedParams.getBytes("UTF-8"));
								out.close();
							}
							int code = conn.getResponseCode();
							// A status of 400 or above is read from the error stream, so the
							// parser still gets the error body along with the code. getErrorStream
							// can return null, which is why the stream is checked below.
							InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
							ByteArrayOutputStream body = new ByteArrayOutputStream();
							if (in != null) {
								byte[] buf = new byte[4096];
								for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
								in.close();
							}
							result = parseNetworkResponse(new MQResult(code, body.toString("UTF-8")));
						} finally {
							conn.disconnect();
						}
					} catch (Exception e) {
						VLog.e("[Network] " + mUrl + " " + e);
					}
					// The listener is posted to the main looper of the request's context even on
					// failure, where it receives null.
					if (listener != null) {
						final T r = result;
						new Handler(mContext.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onResult(r);
							}
						});
					}
				}
			}).start();
		}
	}
}
