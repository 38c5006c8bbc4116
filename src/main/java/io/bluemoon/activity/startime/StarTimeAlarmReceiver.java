package io.bluemoon.activity.startime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.schedule.Fm_ScheduleDetail;
import io.bluemoon.db.dto.StarTimeDTO;

/**
 * A member's star-time alarm (extra StarTimeDTO.NAME, its AM or PM slot): a notification that the
 * star time comes in the offset's minutes; a tap opens the app. After a reboot (the system drops
 * every alarm) it sets the star-time and schedule alarms again.
 */
public class StarTimeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            StarTimeAlarmHelper.reloadAllAlarm(context);
            Fm_ScheduleDetail.reloadAlarms(context);
            return;
        }
        StarTimeDTO dto = intent.getParcelableExtra(StarTimeDTO.NAME);
        if (dto == null) return;

        Intent start = SplashBaseActivity.getSplashBaseIntent(context);
        start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, dto.getRequestCode(), start,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = context.getString(R.string.starTimeAlarmNoti, dto.getHourToPrint() + ":" + String.format("%02d", dto.getMin()),
                StarTimeAlarmHelper.getAlarmOffsetTime(context).min);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.status_48)
                .setTicker(text)
                .setContentTitle(context.getString(R.string.starTime))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(dto.getRequestCode(), notification);
    }
}
