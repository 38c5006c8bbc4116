/*
 * Wraps a single static Google Analytics tracker. init builds it from an XML config when
 * Values.USE_GA is set and routes uncaught exceptions through it, and the send methods report
 * screens and events. Every send method is a silent no-op while the tracker is null, which covers
 * analytics being off and init failing or not yet having run. The activity start and stop
 * reporters call GoogleAnalytics directly and run regardless of the flag.
 */
package io.bluemoon.helper;

import android.app.Activity;
import android.content.Context;

import com.daltator.fandomMainLibrary.R;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.Values;

public class GAHelper
{
	private static boolean isUse = Values.USE_GA;
	private static Tracker mGaTracker = null;

	public static void init(Context context) {
		if(isUse) {
			// Any failure here is swallowed; if newTracker throws, the tracker stays null and
			// later sends do nothing.
			try {
				int xmlRes = R.xml.analytics_eachfandom;
				mGaTracker = GoogleAnalytics.getInstance(context)
											.newTracker(xmlRes);
				mGaTracker.setAppName(context.getString(R.string.app_name));

				initUncaughtException(context);

			}catch (Exception e){

			}
		}
	}

	private static void initUncaughtException(Context context){
		if(mGaTracker != null) {
			// 기본 Exception 핸들러를 감싸는 리포터를 만듦
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
					mGaTracker,     // Currently used Tracker.
					Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught Exception handler
					context);  // Context of the application.

			// 우리 것으로 바꿈
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}
	}

	public static void sendView(String viewName){
		if(mGaTracker != null) {
			mGaTracker.setScreenName(viewName);
			mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	public static void sendEvent(String category, String action, String label, Long value) {
		if(mGaTracker != null) {
			mGaTracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
		}
	}
	/**
	 * The prefix is joined to the category with no separator: prefix "Home_" and category "Click"
	 * send category "Home_Click".
	 */
	public static void sendEvent(String prefix, String category, String action, String label, Long value) {
		sendEvent(prefix + category, action, label, value);
	}

	/* Activity의 onStart() 에서 사용. Activity 시작을 알리고, Activity의 이름을 보냄 */
	public static void activityOnStart(Activity activity, boolean withSendView){
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);

		if(withSendView) {
			String activityName = activity.getClass().getName();
			if (!StringUtil.isEmpty(activityName)) {
				// The screen name is the simple class name: "a.b.MainActivity" gives
				// "MainActivity", and a name with no dot is kept whole because lastIndexOf returns
				// -1.
				int s = activityName.lastIndexOf('.');
				int e = activityName.length();

				String viewName = activityName.substring(s + 1, e);
				GAHelper.sendView(viewName);
			}
		}
	}
	public static void activityOnStop(Activity activity){
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}
}
