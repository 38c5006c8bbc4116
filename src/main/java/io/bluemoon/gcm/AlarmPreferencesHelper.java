/*
 * Reads and writes alarm flags in shared preferences through CommonUtil, each defaulting to true
 * when unset, and manages a mute-until time. setMessageAlarmMuteTime turns a selected radio button
 * id into an end time stored as a formatted string. isMessageAlarmMuteTime and printMuteTimeDesc
 * read that time back and compare it with the current time.
 */
package io.bluemoon.gcm;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;

import java.util.Calendar;

public class AlarmPreferencesHelper {
	
	public static boolean getPreviewSetting(Context context) {
		return CommonUtil.getSharedPreferences(context, "setting_Preview",
				Boolean.valueOf(true));
	}
	
	public static boolean getMessageArriveAlarmToastSetting(Context context) {
		return CommonUtil.getSharedPreferences(context, "setting_messageArriveAlarmToast",
				Boolean.valueOf(true));
	}
	
	public static boolean getMessageArriveAlarmSetting(Context context) {
		return CommonUtil.getSharedPreferences(context, "setting_messageArriveAlarm",
				Boolean.valueOf(true));
	}
	
	public static void setVibrateSetting(Context context, boolean isActive){
		CommonUtil.setSharedPreferences(context,"setting_vibrateAlarm", Boolean.valueOf(isActive));
	}
	
	public static boolean getVibrateSetting(Context context) {
		return CommonUtil.getSharedPreferences(context,"setting_vibrateAlarm", Boolean.valueOf(true));
	}
	
	public static void setSoundAlarmSetting(Context context, boolean isActive){
		CommonUtil.setSharedPreferences(context,"setting_soundAlarm", Boolean.valueOf(isActive));
	}
	
	public static boolean getSoundAlarmSetting(Context context) {
		return CommonUtil.getSharedPreferences(context,"setting_soundAlarm", Boolean.valueOf(true));
	}

	// 화면 꺼짐 상태일 때 Popup으로 알람 보여줄 것인가
	public static void setMessageArriveAlarmPopupWhenSleepModeSetting(Context context, boolean isActive){
		CommonUtil.setSharedPreferences(context,"setting_messageArriveAlarmPopupWhenSleepMode", Boolean.valueOf(isActive));
	}
	
	public static boolean getMessageArriveAlarmPopupWhenSleepModeSetting(Context context){
		return CommonUtil.getSharedPreferences(context,"setting_messageArriveAlarmPopupWhenSleepMode", Boolean.valueOf(true));
	}
	
	public static boolean getStarSNSAlarmSetting(Context context){
		return CommonUtil.getSharedPreferences(context,"setting_starSNSAlarm", Boolean.valueOf(true));
	}
	
	private static void setMessageAlarmMuteTimePreferences(Context context, Calendar targetDate){

		// Stored as text, not a number, so every reader goes through getMessageAlarmMuteTime and
		// DateUtil.strToCalendar.
		CommonUtil.setSharedPreferences(context
				, "setting_messageMuteTime"
				, DateUtil.calendarToStr(targetDate, "yyyMMddHHmm"));
	}
	
	public static boolean isMessageAlarmMuteTime(Context context){
		Calendar muteTime = getMessageAlarmMuteTime(context);
		Calendar today = Calendar.getInstance();

		// Muted only while now is strictly before the stored end time; once that moment passes,
		// this returns false.
		return today.compareTo(muteTime) < 0;
	}
	
	public static Calendar getMessageAlarmMuteTime(Context context){
		String muteTime = CommonUtil.getSharedPreferences(context
				, "setting_messageMuteTime"
				, "empty");
		return DateUtil.strToCalendar(muteTime);
	}
	
	public static void setMessageAlarmMuteTime(Context context, int radioCheckdId){
		// Not use stores the current moment, which ends any mute at once, since muting needs now
		// to be earlier than the stored time.
		if(radioCheckdId == R.id.rbNotUse){
			setMessageAlarmMuteTimePreferences(context, Calendar.getInstance());
		}else{
			Calendar targetDate = null;
			// For example the 3-hour button stores now plus 3 hours, so a check made 2 hours later
			// still reports muted. An id that matches no button leaves the stored time as it was.
			if(radioCheckdId == R.id.rbHalfHour)
				targetDate = DateUtil.add(Calendar.MINUTE, 30);
			else if(radioCheckdId == R.id.rb_1Hour)
				targetDate = DateUtil.addHour(1);
			else if(radioCheckdId == R.id.rb_3Hour)
				targetDate = DateUtil.addHour(3);
			else if(radioCheckdId == R.id.rb_6Hour)
				targetDate = DateUtil.addHour(6);
			else if(radioCheckdId == R.id.rb_12Hour)
				targetDate = DateUtil.addHour(12);

			if(targetDate != null)
				setMessageAlarmMuteTimePreferences(context, targetDate);
		}
	}
	
	public static void printMuteTimeDesc(Context context, TextView tvAlarmMuteDesc){
		Calendar muteTime = getMessageAlarmMuteTime(context);
		Calendar today = Calendar.getInstance();
		// Calendar.compareTo returns 1 only when now is later than the mute end, which shows the
		// plain description; when they are equal or now is earlier, the end time is shown as an
		// am/pm marker with hour and minutes.
		if(today.compareTo(muteTime) == 1){
			tvAlarmMuteDesc.setText(R.string.settingAlarmMuteDesc);
		}else{
			String strTargetDate = DateUtil.calendarToStr(muteTime, "a h:mm");
			tvAlarmMuteDesc.setText(Html.fromHtml(context.getString(R.string.settingAlarmMuteInWhileDesc_html, strTargetDate)));
		}
	}
}
