/*
 * Static helpers: a network check, normalising colour strings, random UUID keys, a check that an
 * asset file can be read, and a blank-string test. javascriptCall builds a javascript: URL with
 * escaped, quoted arguments and posts loadUrl to a Handler, so the WebView is touched on that
 * handler's thread.
 */
package com.brilavik.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.UUID;

public class MZUtils {

	/**
	 * 인터넷 연결 확인
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online, not only one that is fully
		// connected.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}


	/**
	 * Adds a leading '#' when the input has none, so "ff0000" becomes "#ff0000"; input that
	 * already has a '#' is returned trimmed.
	 */
	public static String checkColorFormat(String color) {
		String c = color.trim();
		if (color.indexOf("#") == -1)
			c = "#" + color;
		return c;
	}

	public static String getUUIDKey() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}


	/**
	 * Returns true only if the asset mz.txt opens and reads without an exception; the bytes read
	 * have no effect on the result.
	 */
	public static boolean check(Context context) {
		boolean ret = false;
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open("mz.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			ret = true;
		} catch (Exception e) {
			// asset missing or unreadable
		}
		
		return ret;
	}

	/**
	 * True for null, empty or whitespace-only strings, so "  " gives true and " a " gives false.
	 */
	public static boolean checkNullString(String str){
		if(str != null && str.length()>0 && str.trim().length() > 0){
			return false;
		}
		return true;
	}
	/**
	 * Builds method() with no args, method('a') with one, and for ("x","y") traces to method('x',
	 * 'y'): the first argument opens the list, middle ones add "', '" and the last closes it with
	 * "')".
	 */
	@JavascriptInterface
	public void javascriptCall(final Handler handler,
			final WebView webView, final String method,
			final String... arg) {
		int len = arg.length;
		final StringBuilder builder = new StringBuilder("javascript:");
		if (len == 0) {
			builder.append(method + "()");
		} else if (len == 1) {
			builder.append(method + "('" + escapeJs(arg[0]) + "')");
		} else {
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					builder.append(method + "('" + escapeJs(arg[i]) + "', '");
				} else if (i == len - 1) {
					builder.append(escapeJs(arg[i]) + "')");
				} else {
					builder.append(escapeJs(arg[i]) + "', '");
				}
			}
		}
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl(builder.toString());				
			}
		});
		
	}

	private static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder();
		for (char ch : String.valueOf(s).toCharArray()) {
			if (Character.isLetterOrDigit(ch) || ch == ' ') {
				sb.append(ch);
			} else {
				String hex = Integer.toHexString(ch);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		return sb.toString();
	}
}
