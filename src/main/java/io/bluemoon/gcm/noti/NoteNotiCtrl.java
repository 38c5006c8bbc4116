/*
 * Posts the status-bar notification for an arriving note, showing the sender and content when
 * preview is on and a generic app-name message otherwise. Tapping it opens NoteActivity with the
 * note. PopupNoteActivity reads the static NotificationManager to cancel the same id. Sound and
 * vibration here depend on the ringer mode and the user's settings, with no sleep-mode or
 * lock-screen check.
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

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.gcm.AlarmPreferencesHelper;

public class NoteNotiCtrl {
	/**
	 * Created lazily on first use and shared with PopupNoteActivity.
	 */
	public static NotificationManager nm = null;
	public static boolean isNotiOn = false;
	
	@SuppressWarnings("deprecation")
	public void notification(Context context, NoteDTO noteDTO, boolean isScreenLock) {
		isNotiOn = true;
		String title, ticker;
		boolean isPreview = AlarmPreferencesHelper.getPreviewSetting(context);
		if (isPreview == true) {
			title = noteDTO.senderName;
			ticker = noteDTO.content;
		} else {
			title = context.getString(R.string.app_name);
			ticker = context.getString(R.string.noteArrive);
		}
		
		if (nm == null)
			nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intentData = new Intent(context, NoteActivity.class);
		intentData.putExtra("NoteDTO", noteDTO);
		// CLEAR_TOP with SINGLE_TOP reuses a NoteActivity already in the task and hands it the
		// note through onNewIntent instead of stacking a new copy.
		intentData.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentData, PendingIntent.FLAG_CANCEL_CURRENT);
		
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			 .setSmallIcon(R.drawable.status_48)
			 .setTicker(ticker)
			 .setWhen(System.currentTimeMillis())
			 .setContentTitle(title)
			 .setContentText(ticker)
			 .setContentIntent(pendingIntent);
		
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int valueMode = audioManager.getRingerMode();
			// Silent mode adds nothing, vibrate mode adds vibration if it is enabled, and normal
			// mode adds only the default sound if that is enabled.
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
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The fixed id 199106 makes a newer note replace the older notification;
			// PopupNoteActivity cancels by the same id.
			nm.notify(199106, notification);
	}
	
}
