/*
 * Handles a schedule push. onReceive parses the intent's string extras into fields, stores a
 * pushed-alarm record unless the Schedule category already holds this pushID, refreshes
 * EachStarActivity's alarm view, and posts a status-bar notification. The order matters because
 * push and notification read the fields that parse sets. Any exception, such as a missing or
 * non-numeric id extra, is logged and the steps after it are skipped. Tapping the notification
 * opens the splash entry with extraRun 13 and the page, push and reaction values. Its sound or
 * vibration depends on the ringer mode and the user's alarm settings.
 */
package io.bluemoon.gcm.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.PushedAlarmDTO;
import io.bluemoon.gcm.ReceiverInterface;
import io.bluemoon.helper.AlarmPreferencesHelper;
import io.bluemoon.utils.DateUtil;

public class ReceiverSchedule extends ReceiverInterface {

    /**
     * Fetched on the first notification and then shared by every instance through this static
     * field.
     */
    private static NotificationManager notificationManager = null;

    private long pushID;
    private int artistID;
    private long pageID;
    private String reactUrl;
    private String sender;
    private String senderImg;
    private String content;

    @Override
    protected void parse(Bundle bundle) {
        super.parse(bundle);
        // The ids arrive as strings; a null or non-numeric value makes parse throw a
        // NumberFormatException, which onReceive catches.
        pushID = Long.parseLong(bundle.getString("pushID"));
        artistID = Integer.parseInt(bundle.getString("artistID"));
        pageID = Long.parseLong(bundle.getString("pageID"));
        content = bundle.getString("content");
        sender = bundle.getString("sender");
        senderImg = bundle.getString("senderImg");
        reactUrl = bundle.getString("reactUrl");
    }

    public void onReceive(Context context, Handler handler, Intent intent) {
        // A single catch covers all three steps, so a failed parse also means nothing is stored or
        // notified.
        try {
            //prepare
            parse(intent.getExtras());

            //store into database
            push(context);

            //notification
            notification(context);

        } catch (Exception e) {
            Log.e("ReceiverSchedule", e.toString());
            e.printStackTrace();
        }
    }

    private void push(Context context) {
        // Deduplicates by category and pushID, so the same push delivered twice is stored only
        // once.
        if (!DBHandler.getInstance().isExistPushedAlarm(PushedAlarmDTO.PushedAlarmCategory.Schedule, pushID)) {
            PushedAlarmDTO pushedAlarmDTO = new PushedAlarmDTO();
            pushedAlarmDTO.targetIndex = pushID;
            pushedAlarmDTO.category = PushedAlarmDTO.PushedAlarmCategory.Schedule;
            pushedAlarmDTO.userName = sender;
            pushedAlarmDTO.userImgUrl = senderImg;
            pushedAlarmDTO.message = content;
            pushedAlarmDTO.isRead = false;
            // The record gets the device's local time at receipt, not a time sent by the server.
            pushedAlarmDTO.registerTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
            pushedAlarmDTO.artistID = artistID;
            pushedAlarmDTO.contentID = pageID;
            DBHandler.getInstance().insertPushedAlarm(pushedAlarmDTO);
        }

        // Runs even when the record already existed, so the view is refreshed on every delivery.
        EachStarActivity.refreshAlarmView(context);
    }

    private void notification(Context context) {
        // title
        String title = sender;
        String ticker = content;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Intent intent = SplashBaseActivity.getSplashBaseIntent(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extraRun", 13);
        intent.putExtra("pageID", pageID);
        intent.putExtra("targetID", pushID);
        intent.putExtra("reactUrl", reactUrl);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent of this kind,
        // so only the latest push's extras are delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.status_48)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(ticker)
                .setContentIntent(contentIntent);

        // AUDIO SETTINGS
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int valueMode = audioManager.getRingerMode();
        // Silent adds no defaults. Vibrate adds vibration only if the vibrate setting is on.
        // Normal adds only sound, not vibration, and only if the sound setting is on.
        switch (valueMode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (AlarmPreferencesHelper.getVibrateSetting(context))
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (AlarmPreferencesHelper.getSoundAlarmSetting(context))
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                break;
        }

        Notification notification = mBuilder.build();
        // The notification is removed once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 1600 makes each new schedule notification replace the previous one instead
        // of stacking.
        notificationManager.notify(1600, notification);
    }
}
