/*
 * Reads and writes notification settings in shared preferences through CommonUtil. Each boolean
 * setter and getter share one key, and every getter defaults to true when nothing was saved. The
 * message mute deadline is stored as a formatted string: setMessageAlarmMuteTime turns a radio
 * button choice into a deadline, getMessageAlarmMuteTime parses it back, and printMuteTimeDesc
 * shows either the plain description or the time muting ends.
 */
package io.bluemoon.helper;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;

import java.util.Calendar;

public class AlarmPreferencesHelper
{
	public static void setPreviewSetting(Context context, boolean value)
	{
		CommonUtil.setSharedPreferences(context, "setting_Preview", value);
	}
	
	/**
	 * Defaults to true, so previews are shown until the user turns them off.
	 */
	public static boolean getPreviewSetting(Context context)
	{
		return CommonUtil.getSharedPreferences(context, "setting_Preview", Boolean.TRUE);
	}
	
	
	public static void setMessageArriveAlarmToastSetting(Context context, boolean value)
	{
		CommonUtil.setSharedPreferences(context, "setting_messageArriveAlarmToast", value);
	}
	public static boolean getMessageArriveAlarmToastSetting(Context context)
	{
		return CommonUtil.getSharedPreferences(context, "setting_messageArriveAlarmToast", Boolean.TRUE);
	}
	
	public static void setMessageArriveAlarmSetting(Context context, boolean value)
	{
		CommonUtil.setSharedPreferences(context, "setting_messageArriveAlarm", value);
	}
	
	public static boolean getMessageArriveAlarmSetting(Context context)
	{
		return CommonUtil.getSharedPreferences(context, "setting_messageArriveAlarm", Boolean.TRUE);
	}
	
	public static void setVibrateSetting(Context context, boolean value)
	{
		CommonUtil.setSharedPreferences(context, "setting_vibrateAlarm", value);
	}
	public static boolean getVibrateSetting(Context context)
	{
		return CommonUtil.getSharedPreferences(context, "setting_vibrateAlarm", Boolean.TRUE);
	}
	
	
	public static void setSoundAlarmSetting(Context context, boolean value)
	{
		CommonUtil.setSharedPreferences(context, "setting_soundAlarm", value);
	}	
	public static boolean getSoundAlarmSetting(Context context)
	{
		return CommonUtil.getSharedPreferences(context, "setting_soundAlarm", Boolean.TRUE);
	}
	
	
	public static void setMessageArriveAlarmPopupWhenSleepModeSetting(Context context, boolean value)
	{
		CommonUtil.setSharedPreferences(context, "setting_messageArriveAlarmPopupWhenSleepMode", value);
	}
	public static boolean getMessageArriveAlarmPopupWhenSleepModeSetting(Context context)
	{
		// Defaults to true, so alerts still sound while the screen is locked unless the user
		// disables this.
		return CommonUtil.getSharedPreferences(context, "setting_messageArriveAlarmPopupWhenSleepMode", Boolean.TRUE);
	}
	
	
	public static void setStarSNSAlarmSetting(Context context, boolean value)
	{
		CommonUtil.setSharedPreferences(context, "setting_starSNSAlarm", value);
	}
	
	public static boolean getStarSNSAlarmSetting(Context context)
	{
		return CommonUtil.getSharedPreferences(context, "setting_starSNSAlarm", Boolean.TRUE);
	}
	
	
	
	/**
	 * Stored with the pattern yyyMMddHHmm, so seconds are dropped; getMessageAlarmMuteTime reads
	 * it back through DateUtil.strToCalendar.
	 */
	private static void setMessageAlarmMuteTimePreferences(Context context, Calendar targetDate)
	{
		CommonUtil.setSharedPreferences(context, "setting_messageMuteTime", DateUtil.calendarToStr(targetDate, "yyyMMddHHmm"));
	}
	
	public static Calendar getMessageAlarmMuteTime(Context context)
	{
		// When no deadline was ever saved, the literal "empty" is what gets passed to
		// strToCalendar.
		String muteTime = CommonUtil.getSharedPreferences(context, "setting_messageMuteTime", "empty");
		return DateUtil.strToCalendar(muteTime);
	}
	
	public static void setMessageAlarmMuteTime(Context context, int radioCheckdId)
	{
		// Not muting records the current time as the deadline, a moment that is not in the future,
		// so no mute remains in effect.
		if (radioCheckdId == R.id.rbNotUse) {
			setMessageAlarmMuteTimePreferences(context, Calendar.getInstance());
		} else {
			// Choosing rb_3Hour at 14:10 stores 17:10; an unrecognised id leaves null, nothing is
			// saved and the earlier deadline stays.
			Calendar targetDate = null;
			if (radioCheckdId == R.id.rbHalfHour) {
				targetDate = DateUtil.add(Calendar.MINUTE, 30);
			} else if (radioCheckdId == R.id.rb_1Hour) {
				targetDate = DateUtil.addHour(1);
			} else if (radioCheckdId == R.id.rb_3Hour) {
				targetDate = DateUtil.addHour(3);
			} else if (radioCheckdId == R.id.rb_6Hour) {
				targetDate = DateUtil.addHour(6);
			} else if (radioCheckdId == R.id.rb_12Hour) {
				targetDate = DateUtil.addHour(12);
			} 
			if (targetDate != null) {
				setMessageAlarmMuteTimePreferences(context, targetDate);
			}
			
		}
	}
	
	public static void printMuteTimeDesc(Context context, TextView tvAlarmMuteDesc)
	{
		Calendar muteTime = getMessageAlarmMuteTime(context);
		Calendar today = Calendar.getInstance();
		// Calendar.compareTo returns 1 only when now is later than the deadline; an equal or later
		// deadline goes to the else branch and shows the time muting ends.
		if (today.compareTo(muteTime) == 1) {
			tvAlarmMuteDesc.setText(R.string.settingAlarmMuteDesc);
		} else {
			String strTargetDate = DateUtil.calendarToStr(muteTime, "a h:mm");
			tvAlarmMuteDesc.setText(Html.fromHtml(context.getString(R.string.settingAlarmMuteInWhileDesc_html, strTargetDate)));
		}
	}
	
}
