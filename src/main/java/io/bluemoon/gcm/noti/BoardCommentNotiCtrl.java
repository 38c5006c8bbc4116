/*
 * Posts the status-bar notification for a new board post or comment, showing the sender and text
 * when preview is on and a generic app-name message when it is off. Tapping the notification opens
 * EachStarActivity with the parent message, fandom info and react URL. The NotificationManager is
 * cached in a static field, and PopupMessageActivity reads it to cancel the same notification id.
 * Sound or vibration is added only when both the lock-screen rule and the ringer mode allow it.
 */
package io.bluemoon.gcm.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.gcm.AlarmPreferencesHelper;

public class BoardCommentNotiCtrl {
	/**
	 * Created lazily on the first call and shared afterwards; it stays null until a board
	 * notification has been posted in this process.
	 */
	public static NotificationManager nm = null;
	public static boolean isNotiOn_BoardComment = false;
	
	/**
	 * isPost matters only when preview is off: true shows the post-added string and false shows
	 * the message-arrived string.
	 */
	@SuppressWarnings("deprecation")
	public void notification(Context context, boolean isPost, String text, String userName, MessageDTO parentMsg, FandomInfoBaseDTO fandomInfoBaseDTO, String reactUrl, boolean isScreenLock) {
		isNotiOn_BoardComment = true;
		String ticker, title;
		boolean isPreview = AlarmPreferencesHelper.getPreviewSetting(context);
		if (isPreview == true) {
			ticker = text;
			title = userName;
		} else {
			title = context.getString(R.string.app_name);
			if (isPost == true)
				ticker = context.getString(R.string.postAdded);
			else
				ticker = context.getString(R.string.messageArrive);
		}
		
		
		if (nm == null)
			nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent_Data = new Intent(context, EachStarActivity.class);
		intent_Data.putExtra("extraRun", 1);
		intent_Data.putExtra(FandomInfoBaseDTO.CLASS_NAME, fandomInfoBaseDTO);
		intent_Data.putExtra("parentMessage", parentMsg);
		intent_Data.putExtra("refreshHeader", true);
		intent_Data.putExtra("reactUrl", reactUrl);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent on each
		// call, so a tap always carries the latest message's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent_Data, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			 .setSmallIcon(R.drawable.status_48)
			 .setTicker(ticker)
			 .setWhen(System.currentTimeMillis())
			 .setContentTitle(title)
			 .setContentText(ticker)
			 .setContentIntent(pendingIntent);
		
		
		boolean isMessageArriveAlarmPopupWhenSleepMode = AlarmPreferencesHelper.getMessageArriveAlarmPopupWhenSleepModeSetting(context);
		// Sound or vibration only when alarms are allowed in sleep mode or the screen is not locked
		if (isMessageArriveAlarmPopupWhenSleepMode == true || isScreenLock == false) {
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int valueMode = audioManager.getRingerMode();
			// Silent mode adds nothing. Vibrate mode adds vibration only if the vibrate setting is
			// on. Normal mode adds only sound, never vibration, if the sound setting is on. Any
			// other value adds no defaults.
			switch (valueMode) {
				case AudioManager.RINGER_MODE_SILENT:
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					boolean isVibrate = AlarmPreferencesHelper.getVibrateSetting(context);
					if (isVibrate == true)
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					boolean isSoundAlarm = AlarmPreferencesHelper.getSoundAlarmSetting(context);
					if (isSoundAlarm == true)
						builder.setDefaults(Notification.DEFAULT_SOUND);
					break;
			}
		}
		Notification notification = builder.build();
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 1100 makes each new board notification replace the previous one;
		// PopupMessageActivity cancels by the same number, so the two must change together.
		nm.notify(1100, notification);
		
	}
	
}
