/*
 * Holds one request's URL, body, context, parser and message, and turns a response stream into a
 * single listener callback. process hands the stream to the parser on the calling thread and
 * stores the parser's result. It then posts an outcome from CONNECTION to the handler, so
 * OnConnectionListener always runs on the handler's thread. Set the parser, listener, context and
 * message before calling process, because they are read during it or when the posted callback
 * runs.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.parser.ParserNTCommon;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestNTCommon {
	private String url;
	private ParserNTCommon parser;
	private Object result;
	private String body;
	private Context context;
	private Message msg;

	private OnConnectionListener connectionListener = null;

	/**
	 * These settings are public and non-final, so a subclass can override them; toString writes
	 * the timeout as the literal 3000, so its output does not follow such an override.
	 */
	public String getMethod() {
		return "GET";
	}

	public int getConnectionTimeOut() {
		return 3000;
	}

	public int getSocketTimeOut() {
		return 3000;
	}

	public OnConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public void setConnectionListener(OnConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	/**
	 * Outcome passed to the listener: NETWORK_SUCCESS when doParser returns true,
	 * NETWORK_DATA_NULL when it returns false, CODE_ERROR when no parser is set, SERVER_FAIL for a
	 * null stream, NETWORK_FAIL when parsing throws.
	 */
	public enum CONNECTION {
		NETWORK_SUCCESS, NETWORK_FAIL, SERVER_FAIL, NETWORK_DATA_NULL, CODE_ERROR
	}

	/**
	 * Only the listener call is posted; parsing and setResult happen first on the caller's thread,
	 * so getResult already holds the parser's result when the listener runs.
	 */
	private void proessWork(final Context context, InputStream is, Handler handler, boolean isError) throws Exception {
		if (getParser() != null) {
			final boolean isParser = getParser().doParser(context, is);

			setResult(getParser().getResult());
			handler.post(new Runnable() {
				public void run() {
					if (getConnectionListener() != null) {
						if (isParser) {
							MzLog.ntlog("NETWORK_SUCCESS");
							getConnectionListener().onConnection(context, CONNECTION.NETWORK_SUCCESS, RequestNTCommon.this, getMsg());
						} else {
							MzLog.ntlog("NETWORK_SUCCESS but data is null");
							if (isError) errorCheck("Parser Error");
							getConnectionListener().onConnection(context, CONNECTION.NETWORK_DATA_NULL, RequestNTCommon.this, getMsg());
						}
					}
				}
			});
		} else {
			if (isError) errorCheck("code Error");
			handler.post(new Runnable() {
				public void run() {
					if (getConnectionListener() != null) {
						getConnectionListener().onConnection(context, CONNECTION.CODE_ERROR, RequestNTCommon.this, getMsg());
					}
				}
			});
		}
	}

	/**
	 * A null stream means no response body was obtained. If doParser throws, setResult is never
	 * reached, the previous result stays, and NETWORK_FAIL is posted instead.
	 */
	public void process(final Context context, InputStream is, Handler handler, boolean isError) {

		if (is != null) {
			try {
				proessWork(context, is, handler, isError);
			} catch (Exception e) {
				networkFail(handler, isError, "NETWORK_FAIL");
				e.printStackTrace();
			}

		} else {
			networkFail(handler, isError, "SERVER_FAIL");
		}
	}

	/**
	 * Unlike proessWork, which hands the listener the context passed to process, this reports
	 * getContext(), the one from setContext. The errorLog string also picks the outcome: only
	 * "NETWORK_FAIL" gives NETWORK_FAIL, and any other text gives SERVER_FAIL.
	 */
	private void networkFail(Handler handler, final boolean isError, final String errorLog) {
		handler.post(new Runnable() {
			public void run() {
				MzLog.ntlog(errorLog);
				if (isError) errorCheck(errorLog);

				if (getConnectionListener() != null) {
					if ("NETWORK_FAIL".equals(errorLog))
						getConnectionListener().onConnection(getContext(), CONNECTION.NETWORK_FAIL, RequestNTCommon.this, getMsg());
					else getConnectionListener().onConnection(getContext(), CONNECTION.SERVER_FAIL, RequestNTCommon.this, getMsg());
				}
			}
		});
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("Request : [");
		sb.append("url: " + getUrl() + "\n");
		sb.append("Method: " + getMethod() + "\n");
		sb.append("TimeOut: 3000\n");
		sb.append("Body: " + getBody() + "]\n");

		return sb.toString();
	}

	private void errorCheck(String result) {
	}

	/**
	 * Calls the listener directly on the caller's thread, not through a handler, and uses the
	 * context from setContext.
	 */
	public void onInternetNotSupport() {
		if (getConnectionListener() != null) {
			getConnectionListener().onInternetNotSupport(getContext(), RequestNTCommon.this, getMsg());
		}

	}

	/**
	 * Builds a new URL from the stored string on each call; when the string cannot be parsed, the
	 * stack trace is printed and null is returned, so callers must check for null.
	 */
	public URL getUrl() {
		URL result = null;
		try {
			result = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The string is logged as given and not checked until getUrl parses it.
	 */
	public void setUrl(String url) {
		MzLog.ntlog("request url : " + url);
		this.url = url;
	}

	/**
	 * Set by proessWork from the parser even when doParser returned false, so a non-null value
	 * does not by itself mean success.
	 */
	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public String getBody() {
		return body;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ParserNTCommon getParser() {
		return parser;
	}

	public void setParser(ParserNTCommon parser) {
		this.parser = parser;
	}

	public Message getMsg() {
		return msg;
	}

	public void setMsg(Message msg) {
		this.msg = msg;
	}

}
