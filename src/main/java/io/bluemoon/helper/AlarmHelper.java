package io.bluemoon.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.bluemoon.db.dto.StarTimeDTO;

import java.util.Calendar;

/**
 * Schedules and cancels AlarmManager broadcasts. Each alarm is identified by alarmId together with
 * the receiver class.
 */
public class AlarmHelper
{

	/**
	 * Calendar taget 전 minute만큼 빼서, 현재시간이 지나지 않았으면 등록
	 * @param context
	 * @param targetTime
	 * @param addMin targetTime에서 뺄 minute
	 * @param extras
	 * @param alarmId
	 * @param alarmReceiver
	 */
	public static void addAlarm(Context context, Calendar targetTime, int addMin, Bundle extras, int alarmId,
			Class<? extends BroadcastReceiver> alarmReceiver)
	{
		// The clone keeps the caller's Calendar unchanged. For example, a 20:00 target with addMin
		// 10 fires at 19:50, and is skipped if that time has already passed.
		Calendar updateTime = (Calendar) targetTime.clone();
		updateTime.add(Calendar.MINUTE, -addMin);

		// 현재 시간 체크
		Calendar today = Calendar.getInstance();
		int compare = today.compareTo(updateTime);
		// An alarm whose time equals or is earlier than now is not registered.
		if (compare < 0) {
			// 알람 등록
			addAlarm(context, updateTime, extras, alarmId, alarmReceiver);
		}
	}

	/**
	 * default : once a day
	 * @param context
	 * @param targetTime
	 * @param extras
	 * @param alarmId
	 * @param alarmReceiver
	 */
	public static void addRepeatAlarm(Context context, Calendar targetTime, Bundle extras, int alarmId,
			Class<? extends BroadcastReceiver> alarmReceiver)
	{

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		/*
		 * 아래 상황에서 실행되어야 할 인텐트를 명시합니다. 기존의 인텐트와 다른 클래스를 명시하면 당연히 다른 인텐트가 사용됩니다.
		 */
		final Intent intent = new Intent(context, alarmReceiver);
		if (extras != null) {
			intent.putExtras(extras);
		}

		/*
		 * 특정한 시간이 되었을때 receiver에 broadcast로 수행권한을 넘겨주는 형태입니다.
		 */
		final PendingIntent pender = PendingIntent.getBroadcast(context, alarmId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		/*
		 * setRepeating 메소드를 이용한 반복적인 알람등록 입니다. 지정된 시간이 되면 수행해야하는 알람인 RTC_WAKEUP 을 주었고,
		 * 그 다음으로는 firstTime(최초시작), 그다음은 intervalMillis 간격으로 반복적으로 수행됩니다.
		 */
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pender);

		// 작업 확인
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent,
				PendingIntent.FLAG_NO_CREATE);
		boolean alarmUp = (sender != null);
		if (alarmUp) {
			Log.e("알람", alarmId + " 등록 확인됨 : " + targetTime.getTimeInMillis() + " "
					+ (extras != null ? extras.get(StarTimeDTO.NAME) : null));
		}

	}

	private static void addAlarm(Context context, Calendar targetTime, Bundle extras, int alarmId,
			Class<? extends BroadcastReceiver> alarmReceiver)
	{

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		/*
		 * 아래 상황에서 실행되어야 할 인텐트를 명시합니다. 기존의 인텐트와 다른 클래스를 명시하면 당연히 다른 인텐트가 사용됩니다.
		 */
		final Intent intent = new Intent(context, alarmReceiver);
		if (extras != null) {
			intent.putExtras(extras);
		}

		/*
		 * 특정한 시간이 되었을때 receiver에 broadcast로 수행권한을 넘겨주는 형태입니다.
		 */
		final PendingIntent pender = PendingIntent.getBroadcast(context, alarmId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		/*
		 * RTC_WAKEUP: 특정한 현재시간 기준 시간 , targetTime: 기준 시간 (단위: millisecond) pender 지정된
		 * 시간 이후에 수행해야 하는 작업
		 */
		alarm.set(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(), pender);

	}

	public static void removeAlarm(Context context, int alarmId,
			Class<? extends BroadcastReceiver> alarmReceiver)
	{
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		/*
		 * 아래 상황에서 실행되어야 할 인텐트를 명시합니다. 기존의 인텐트와 다른 클래스를 명시하면 당연히 다른 인텐트가 사용됩니다.
		 */
		final Intent intent = new Intent(context, alarmReceiver);

		/*
		 * 특정한 시간이 되었을때 receiver에 broadcast로 수행권한을 넘겨주는 형태입니다.
		 */
		final PendingIntent pender = PendingIntent.getBroadcast(context, alarmId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		alarm.cancel(pender);
		pender.cancel();
	}

}
