/*
 * Performs one HTTP GET per call on a new thread and reports back through an optional Handler.
 * DID_START is sent at once on the caller's thread, then DID_SUCCEED or DID_ERROR from the worker.
 * get delivers the body as UTF-8 text, and bitmap delivers it decoded as a Bitmap; both go through
 * run, fetch and send. Without a Handler the request still runs, but its outcome is dropped.
 */
package kr.co.priretec.remonsdk.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET on a worker thread. Posts DID_START, then DID_SUCCEED with the body (String or Bitmap)
 * or DID_ERROR with the Exception to the Handler.<br>
 */
public class RemonHttpConnection
{
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	/**
	 * In milliseconds. The connect and read timeouts are separate, and the read timeout applies to
	 * each blocking read, so the total time is not capped at 10 s.
	 */
	private static final int TIMEOUT = 10000;

	private final Handler handler;

	public RemonHttpConnection(Handler handler)
	{
		this.handler = handler;
	}

	public void get(String url)
	{
		run(url, false);
	}

	public void bitmap(String url)
	{
		run(url, true);
	}

	private void run(final String url, final boolean image)
	{
		send(DID_START, null);
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					byte[] body = fetch(url);
					// decodeByteArray returns null for bytes that are not an image, and that null
					// is still sent as DID_SUCCEED.
					if(image)	send(DID_SUCCEED, BitmapFactory.decodeByteArray(body, 0, body.length));
					else		send(DID_SUCCEED, new String(body, "UTF-8"));
				} catch(Exception e) {
					send(DID_ERROR, e);
				}
			}
		}).start();
	}

	private static byte[] fetch(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int code = conn.getResponseCode();
			// Any status other than 200 becomes an IOException, and so a DID_ERROR. This includes
			// a redirect the connection did not follow.
			if(code != HttpURLConnection.HTTP_OK)	throw new IOException("HTTP " + code + " " + url);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while((n = is.read(buf)) > 0)	out.write(buf, 0, n);
			is.close();
			return out.toByteArray();
		} finally {
			// Runs even when the status check throws.
			conn.disconnect();
		}
	}

	private void send(int what, Object obj)
	{
		// The message is delivered on the thread of the Handler's Looper, not on the worker.
		if(handler != null)	handler.sendMessage(Message.obtain(handler, what, obj));
	}
}
