/*
 * Static helpers shared across the SDK for preferences, cookies, permissions, screen metrics and
 * split-screen launching. The uid cookie has two sources: a file under cacheDirPath, written by
 * saveCookieToFile, and the WebView CookieManager entry for the fixed ad-server domain. getUid and
 * getCookieStore always try the file first, and only when the file is missing, empty or unreadable
 * for lack of permission do they fall back to the cookie. Both paths parse the raw
 * "name=value;..." text with getCookieValue or parseCookies. Preference values live in one private
 * preferences file shared by get/setPreferenceString, which IconCache also uses.
 */
package com.bratanor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.samsung.android.sdk.multiwindow.SMultiWindow;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import java.net.HttpCookie;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Bratanor API SDK Common Util
 * This class writes common util
 * 
 */
public class CommonUtils {
	/**
	 * Name of the single private SharedPreferences file used by both preference helpers.
	 */
	private static String prefName = "common_info";
	/**
	 * Fixed external-storage folder, ending in a separator, where the uid cookie file is read and
	 * written.
	 */
	public static final String cacheDirPath = Environment
			.getExternalStorageDirectory().toString()
			+ "/Android/data/incross/bratanor_sdk/";
	private static String uid = "UNKNOWN";
	private static boolean enabledFlag = false;
	
	private final static AtomicLong idCounter = new AtomicLong(1);

	public static class ScreenSize {
		public ScreenSize(int width, int height) {
			this.mWidth = width;
			this.mHeight = height;
		}

		private int mHeight;
		private int mWidth;

		public int getHeight() {
			return mHeight;
		}

		public int getWidth() {
			return mWidth;
		}
	}

	/**
	 * function to get greatest common measure of two numbers, two numbers are
	 * saved in int a and b
	 */
	public static int gcd(int a, int b) {
		// Non-positive a returns -1 without running the loop.
		if (a < 1) {
			return -1;
		}
		int remainder;
		int greaterNum;
		int smallerNum;
		if (a > b) {
			greaterNum = a;
			smallerNum = b;
		} else {
			greaterNum = b;
			smallerNum = a;
		}

		// euclidean algorithm
		while (true) {
			// Euclid's steps: gcd(12, 18) starts with 18 and 12, 18 % 12 = 6, then 12 % 6 = 0, so
			// 6 is returned.
			remainder = greaterNum % smallerNum;
			if (remainder == 0) {
				return smallerNum;
			}
			greaterNum = smallerNum;
			smallerNum = remainder;
		}
	}

	public static int getScreenOrientation(Context context) {

		int currentOrientation = context.getResources().getConfiguration().orientation;
		return currentOrientation;

	}

	public static AlertDialog createAlertDialog(Context context, String title,
			String message, String positiveButtonTitle,
			String negativeButtonTitle,
			DialogInterface.OnClickListener positiveButtonListener,
			DialogInterface.OnClickListener negativeButtonListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// A button is added only when its title is non-null and non-empty; otherwise the dialog
		// has no such button, and its listener is ignored.
		if (!(positiveButtonTitle == null || positiveButtonTitle.equals(""))) {
			dialog.setPositiveButton(positiveButtonTitle,
					positiveButtonListener);
		}
		if (!(negativeButtonTitle == null || negativeButtonTitle.equals(""))) {
			dialog.setNegativeButton(negativeButtonTitle,
					negativeButtonListener);
		}
		return dialog.create();
	}

	public static String getPreferenceString(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);

		// A missing key returns "", which IconCache checks for to detect the first run.
		return pref.getString(key, "");

	}

	public static String getCookieValue(String cookie, String key) {

		// Each ';'-separated piece is parsed on its own with HttpCookie.parse, using the first
		// cookie it yields. The first piece whose name equals key wins. Example: "a=1;uid=abc"
		// with key "uid" returns "abc". Pieces that fail to parse are printed and skipped, and no
		// match leaves "".
		String[] aCookie = cookie.split(";");
		String tempValue = "";
		if (aCookie.length > 0) {
			for (String my_cookie : aCookie) {
				try {
					HttpCookie myCookie = HttpCookie.parse(my_cookie).get(0);
					if (myCookie != null && myCookie.getName().equals(key)) {
						tempValue = myCookie.getValue();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return tempValue;
		} else {
			return "";
		}

	}

	public static CookieStore parseCookies(String raw) {
		String[] aCookie = raw.split(";");
		if (aCookie.length > 0) {
			CookieStore cookieStore = new BasicCookieStore();
			for (String my_cookie : aCookie) {
				try {
					HttpCookie myCookie = HttpCookie.parse(my_cookie).get(0);

					if (myCookie != null) {
						// Only name and value survive; every cookie is rewritten as version 0 with
						// the fixed ad-server domain and path "/", whatever attributes the raw
						// text had.
						BasicClientCookie cookie = new BasicClientCookie(
								myCookie.getName(), myCookie.getValue());
						cookie.setVersion(0);
						cookie.setDomain(".adserver.example");
						cookie.setPath("/");
						cookieStore.addCookie(cookie);

					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
			// May be empty when no piece parsed.
			return cookieStore;
		} else {
			return null;
		}

	}

	public static void setPreferenceString(Context context, String key,
			String value) {
		SharedPreferences pref = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, so the value is stored before this
		// returns.
		editor.commit();

	}

	public static void changeMultiWindowBrowser(Uri uri, Activity mActivity) {

		// Does nothing when the multi-window SDK class is absent at run time.
		if (isMultiWindowAvailable()) {

			try {
				SMultiWindow mMultiWindow = new SMultiWindow();
				mMultiWindow.initialize(mActivity.getApplicationContext());
				SMultiWindowActivity mMultiWindowActivity = new SMultiWindowActivity(
						mActivity);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);

				// set MultiWindow style.
				if (mMultiWindowActivity.getZoneInfo() == SMultiWindowActivity.ZONE_A) {
					SMultiWindowActivity.makeMultiWindowIntent(intent,
							SMultiWindowActivity.ZONE_B);
				} else if (mMultiWindowActivity.getZoneInfo() == SMultiWindowActivity.ZONE_B) {
					SMultiWindowActivity.makeMultiWindowIntent(intent,
							SMultiWindowActivity.ZONE_A);
				}

				mActivity.startActivity(intent);
			} catch (Exception e) {
				BratanorLog.logInfo("--- changeMultiWindowBrowser() Exception ---"
						+ e);
			}
		}

	}

	private static boolean isMultiWindowAvailable() {
		boolean isCheck = false;
		try {
			// Checks only that the SDK class can be loaded; it does not initialize the SDK.
			Class.forName("com.samsung.android.sdk.multiwindow.SMultiWindow");
			isCheck = true;
		}

		catch (Exception e) {
			BratanorLog.logInfo("--- isMultiwindow() --- : " + e);
		}

		return isCheck;
	}

	/**
	 * Checks whether the activity is currently shown in Samsung multi window
	 * mode.
	 */
	public static boolean isMultiWindowActive(Activity mActivity) {
		boolean isMultiwindow = false;
		boolean isMultiWindowCheck = false;
		BratanorLog.logInfo("--- isMultiWindowCheck() --- SDK Version = "
				+ String.valueOf(Build.VERSION.SDK_INT));

		// Requires API level 16 or later and the SDK class present. It returns true only when
		// initialize succeeds and isMultiWindow reports true; any exception gives false.
		if (Build.VERSION.SDK_INT >= 16) {
			if (isMultiWindowAvailable()) {
				try {
					SMultiWindow mMultiWindow = new SMultiWindow();
					mMultiWindow.initialize(mActivity.getApplicationContext());
					isMultiwindow = true;
					SMultiWindowActivity mMultiWindowActivity = new SMultiWindowActivity(
							mActivity);
					isMultiWindowCheck = mMultiWindowActivity.isMultiWindow();

				}

				catch (Exception e) {
					isMultiwindow = false;
					BratanorLog.logInfo("--- isMultiWindowCheck() Exception ---"
							+ e);
				}

				if (isMultiwindow && isMultiWindowCheck) {
					return true;
				} else {
					return false;
				}
			}

		}

		return false;

	}

	public static boolean syncCookies(Context mContext,CookieStore cookies) {


		// createInstance must come before CookieSyncManager.getInstance further down, which
		// otherwise throws IllegalStateException.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			for (int i = 0; i < cookies.getCookies().size(); i++) {

				// Each cookie is written as "name=value" under the fixed ad-server domain,
				// dropping its other attributes.
				cookieManager.setCookie(".adserver.example",
						cookies.getCookies().get(i).getName() + "="
								+ cookies.getCookies().get(i).getValue());
			}
			CookieSyncManager.getInstance().sync();
			return true;
		} else {
			return false;
		}

	}

	public static int getDensityDpi(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.densityDpi;

	}

	/**
	 * Converts "hh:mm:ss[.ms]" into total milliseconds as a string, and returns any text without
	 * ':' unchanged. Example: "01:02:03.500" gives 500 + 3600000 + 120000 + 3000 = "3723500". The
	 * fraction is read as a plain integer, so ".5" adds 5 ms, not 500.
	 */
	public static String parseTimeToMillis(String time) {
		
		String result = new String(time);
		
		if (time.contains(":")) {
			
			String temp = null;
			int ms = 0;
			
			if (time.contains(".")) {
				String[] anTemp = time.split(Pattern.quote("."));

				if (anTemp[1] != null && !anTemp[1].equals(""))
					ms = Integer.parseInt(anTemp[1]);

				temp = anTemp[0];
			} else {
				temp = time;
			}

			int hh = 0;
			int mm = 0;
			int ss = 0;
			if (temp != null && !temp.equals("")) {
				String[] aTime = temp.split(Pattern.quote(":"));

				if (aTime[0] != null && !aTime[0].equals(""))
					hh = Integer.parseInt(aTime[0]) * 60 * 60 * 1000;

				if (aTime[1] != null && !aTime[1].equals(""))
					mm = Integer.parseInt(aTime[1]) * 60 * 1000;

				if (aTime[2] != null && !aTime[2].equals(""))
					ss = Integer.parseInt(aTime[2]) * 1000;

				ms = ms + hh + mm + ss;
			}

			result = String.valueOf(ms);
		}

		return result;
	}

	/**
	 * Opens the dialer with the given number.
	 */
	public static void dialPhone(Context context, String number) {
		if (context == null || number == null || number.equals("")) {
			return;
		} else {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call. Null context or null/empty number is a silent no-op.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + number));
			context.startActivity(callIntent);
		}
	}

	public static String getUid(Context mContext) {

		String fileString = "";
		String result = "";

		// The file is read only when WRITE_EXTERNAL_STORAGE is granted; without it fileString
		// stays "" and the cookie path is used.
		if (hasPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			FileHelper fManager = new FileHelper();
			fileString = fManager.readFile(cacheDirPath + "incross_app_uid.txt");
		}

		BratanorLog.logInfo("parseRaw file : " + fileString);

		// readFile returns null for a missing file, which this check treats like an empty file.
		if (fileString != null && !fileString.equals("")) {
			
			result = getCookieValue(fileString, "uid");
			BratanorLog.logInfo("getUID domain : .adserver.example / UID(file) : "
					+ result);
		} else {

			CookieSyncManager.createInstance(mContext);

			String uidValue = "";

			// Returns "" when neither the file nor the WebView cookie holds a uid.
			if (CookieManager.getInstance().getCookie(".adserver.example") != null
					&& !CookieManager.getInstance().getCookie(".adserver.example").equals("")) {
				uidValue = getCookieValue(CookieManager.getInstance().getCookie(
						".adserver.example"), "uid");
								
			}
			result = uidValue;
			BratanorLog.logInfo("getUID domain : .adserver.example / UID(cookie) : "
					+ result);
		}

		return result;
	}

	public static boolean hasPermission(Context context, String permission) {
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(permission);
		try {
			// Also passes when the calling process holds the permission; any exception from the
			// check yields false.
			int perm = context.checkCallingOrSelfPermission(permission);
			return perm == PackageManager.PERMISSION_GRANTED;
		} catch (Exception ex) {
		}
		return false;
	}

	public static CookieStore getCookieStore(Context mContext) {

		CookieSyncManager.createInstance(mContext);
		CookieStore rtnVal = null;

		String fileString = "";

		if (hasPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			FileHelper fManager = new FileHelper();
			fileString = fManager.readFile(cacheDirPath + "incross_app_uid.txt");
		}

		// Same precedence as getUid: file first, then WebView cookie. Returns null when neither
		// has content.
		if (fileString != null && !fileString.equals("")) {
			BratanorLog.logInfo("getCookieStore() - file");
			rtnVal = parseCookies(fileString);

		} else {
			BratanorLog.logInfo("getCookieStore() - Cookie");

			if (CookieManager.getInstance().getCookie(".adserver.example") != null
					&& !CookieManager.getInstance().getCookie(".adserver.example").equals("")) {
				rtnVal = parseCookies(CookieManager.getInstance().getCookie(
						".adserver.example"));

			}

		}

		return rtnVal;

	}

	public static void saveCookieToFile(Context mContext) {

		if (hasPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {

			CookieSyncManager.createInstance(mContext);
			String cookieString = CookieManager.getInstance().getCookie(
					".adserver.example");
			FileHelper fManager = new FileHelper();
			// writeFile refuses null or empty text, so a missing cookie is logged as a failed
			// write and leaves any existing file in place.
			if (fManager.writeFile(cacheDirPath, "incross_app_uid.txt",
					cookieString)) {
				BratanorLog.logInfo("Write Cookie to File Success");
			} else {
				BratanorLog.logWarn("Write Cookie to File Fail");
			}
						
		}

	}

	public static void updateAnrSetting(Context context) {
		try {
			// Reads the secure "anr_show_background" setting, defaulting to 0. Any positive value
			// switches SDK logging on, while 0 or any exception switches it off.
			int flag = Settings.Secure.getInt(context.getContentResolver(),
					"anr_show_background", 0);
			if (flag > 0) {
				BratanorLog.enabled = true;
			} else {
				BratanorLog.enabled = false;
			}

		} catch (Exception e) {
			BratanorLog.enabled = false;

		}
	}

	public static boolean hasNetworkPermissions(final Context context) {
		// True only for a non-null context holding both INTERNET and ACCESS_NETWORK_STATE.
		if (!(context == null
				|| !hasPermission(context, "android.permission.INTERNET") || !hasPermission(
				context, "android.permission.ACCESS_NETWORK_STATE"))) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean hasPhoneStatePermission(final Context context) {
		return (context != null && hasPermission(context,
				"android.permission.READ_PHONE_STATE"));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point getScreenSize(final Context context) {
		Integer width = null, height = null;
		// API 17 and later reports the real size including system decorations via getRealSize, API
		// 11 to 16 tries getRawWidth/getRawHeight by reflection, and anything older uses
		// DisplayMetrics.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				final Point screenSize = new Point();
				display.getRealSize(screenSize);
				width = screenSize.x;
				height = screenSize.y;
			} else {
				try {
					width = (Integer) new ReflectionUtils.MethodInvoker(
							display, "getRawWidth").invoke();
					height = (Integer) new ReflectionUtils.MethodInvoker(
							display, "getRawHeight").invoke();
				} catch (final Exception ignored) {
					ignored.printStackTrace();
				}
			}
		}

		// If reflection failed or yielded a null for either dimension, both come from
		// DisplayMetrics, so width and height never mix sources.
		if (width == null || height == null) {
			final DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			width = displayMetrics.widthPixels;
			height = displayMetrics.heightPixels;
		}

		return new Point(width, height);
	}

}
