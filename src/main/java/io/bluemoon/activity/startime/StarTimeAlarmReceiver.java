package io.bluemoon.activity.startime;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.schedule.Fm_ScheduleDetail;
import io.bluemoon.db.dto.StarTimeDTO;
import io.bluemoon.gcm.noti.GameNotiCtrl;

/**
 * A member's star-time alarm (extra StarTimeDTO.NAME, its AM or PM slot): a notification that the
 * star time comes in the offset's minutes; a tap opens the app. After a reboot (the system drops
 * every alarm) it sets the star-time and schedule alarms again.
 */
public class StarTimeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // On boot, every alarm is set again and nothing is shown.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            StarTimeAlarmHelper.reloadAllAlarm(context);
            Fm_ScheduleDetail.reloadAlarms(context);
            return;
        }
        StarTimeDTO dto = intent.getParcelableExtra(StarTimeDTO.NAME);
        // An intent without the star-time extra is ignored.
        if (dto == null) return;

        // The offset is read when the alarm fires, not when it was set, so a changed offset shows
        // its new minutes.
        String text = context.getString(R.string.starTimeAlarmNoti, dto.getHourToPrint() + ":" + String.format("%02d", dto.getMin()),
                StarTimeAlarmHelper.getAlarmOffsetTime(context).min);
        GameNotiCtrl.notifyOpeningApp(context, dto.getRequestCode(), context.getString(R.string.starTime), text, Notification.DEFAULT_ALL);
    }
}
