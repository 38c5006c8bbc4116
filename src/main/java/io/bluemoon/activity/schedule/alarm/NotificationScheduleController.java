/*
 * Builds and posts the status-bar notification for one schedule alarm. The notification id and the
 * PendingIntent request code are both dto.pageIndex, so a later alarm for the same schedule
 * replaces the earlier notification and its intent. The sound and vibration defaults follow the
 * phone's ringer mode, and tapping opens EachStarActivity on that schedule.
 */
package io.bluemoon.activity.schedule.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.db.dto.ScheduleDTO;

public class NotificationScheduleController {
    public void notification(Context context, ScheduleDTO dto, boolean isScreenLock) {
        // Title reads as the category name, a colon, then the schedule title.
        String title = context.getString(dto.category.getStringId()) + " : " + dto.title;
        String time = dto.getTimeResult(context);
        Intent intent_Data = EachStarActivity.getStartActivityWithShowScheduleIntent(context, dto, true, true);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
        // tap carries this dto's extras rather than older ones.
        PendingIntent intent = PendingIntent.getActivity(context, dto.pageIndex, intent_Data, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.status_48)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(time)
                .setContentIntent(intent);

        int valueMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

        // Silent sets no defaults, vibrate uses vibration only, and normal adds sound and
        // vibration; any other mode also sets none.
        switch (valueMode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                break;

        }

        Notification notification = builder.build();
        // Removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as PopupScheduleActivity cancels when its confirm button is pressed.
        nm.notify(dto.pageIndex, notification);
    }
}
