/*
 * Sends analytics events to GA, when Values.USE_GA is set, and to LogClient for logins, page
 * views, daily retention and traces. A page enter is logged only after the fragment stays shown
 * for a delay: enterFragment schedules it on a LogHandler kept in a map keyed by fragment, and
 * exitFragment either logs the exit or cancels the pending enter. init must run first, because
 * retention reads preferences through the stored context.
 */
package io.bluemoon.helper;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

import io.bluemoon.socket.LogClient;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.values.Values;

import java.util.HashMap;

/** 통계 작업하기 */
public class LogHelper
{
	private static Context context;
	private static HashMap<Object, LogHandler> _enterMap = new HashMap<Object, LogHandler>();


	public static void init(Context _context)
	{
		context = _context;
	}


	/**  Default 정보 처리 */
	private static void SendDefault(String category,  String action)
	{
		SendDefault("BASIC_", category, action);
	}
	/**  Default 정보 처리 */
	private static void SendDefault(String prefix, String category,  String action)
	{
		// GA events carry the current language code as the label and 1 as the value.
		if(Values.USE_GA)
			GAHelper.sendEvent(prefix, category, action, LocaleUtil.getLanguageCode().toString(), 1L);
	}


	/** 유저 로그인 */
	public static void login(String type)
	{
		SendDefault("Login", type);
		LogClient.getInstance().login(type);
	}


	/** PageView 로그 enter */
	public static void enterFragment(Fragment fragment, String name, int sec)
	{
		// The handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one; for example, sec 3 delays the enter log by 3000 ms.
		LogHandler handler = new LogHandler(new EnterFragmentRunnable(fragment, name));
		handler.post(sec * 1000);
		_enterMap.put(fragment, handler);
	}



	/** PageView 로그 exit */
	public static void exitFragment(Fragment fragment)
	{
		LogHandler h = _enterMap.get(fragment);
		if(h != null)
		{
			// An exit is logged only if the enter already fired; leaving within the delay cancels
			// the enter, and nothing is logged for that visit.
			if(h.finished())
			{
				String name = LogClient.getInstance().pageExit(fragment);
				SendDefault("VIEW_", name, "EXIT");
			}
			else
			{
				h.kill();
			}
			_enterMap.remove(fragment);
		}
	}


	/** Retention 로그  */
	public static void retention()
	{
		// The first-launch date is written once and never overwritten; "empty" marks a missing
		// value.
		String value = CommonUtil.getSharedPreferences(context, "FirstDate", "empty");
		if(value.equals("empty"))
		{
			String firstDate = DateUtil.getToday();
			CommonUtil.setSharedPreferences(context, "FirstDate", firstDate);
		}

		String today = DateUtil.getToday();
		String reportDay = CommonUtil.getSharedPreferences(context, "RetentionReportDay", "");
		// The report day is saved before sending, so retention fires at most once per day as
		// DateUtil reports it; dashes in the date become underscores in the GA category.
		if(!today.equals(reportDay))
		{
			CommonUtil.setSharedPreferences(context, "RetentionReportDay", today);
			SendDefault("RETENTION_", today.replace('-', '_'), context.getPackageName());
			LogClient.getInstance().retention();
		}
	}

	/** 로그 트레이스 */
	public static void trace(String name4Type)
	{
		SendDefault("TRACE_", name4Type, "");
		LogClient.getInstance().trace(name4Type);
	}


	public static class EnterFragmentRunnable implements Runnable
	{
		public Fragment fragment;
		public String name;
		public boolean alive = true;

		EnterFragmentRunnable(Fragment _fragment, String _name)
		{
			fragment = _fragment;
			name = _name;
		}

		@Override
		public void run()
		{
			LogClient.getInstance().pageEnter(fragment, name);
			SendDefault("VIEW_", name, "ENTER");
			GAHelper.sendView(name);
			// Cleared after logging so that finished() reports true and exitFragment logs the
			// exit.
			alive = false;
		}

	}

	public static class LogHandler extends Handler
	{
		private EnterFragmentRunnable runnable;
		LogHandler(EnterFragmentRunnable run)
		{
			runnable = run;
		}

		void post(int delay)
		{
			super.postDelayed(runnable, delay);
		}
		void kill()
		{
			super.removeCallbacks(runnable);
		}

		boolean finished()
		{
			return !runnable.alive;
		}
	}




}
