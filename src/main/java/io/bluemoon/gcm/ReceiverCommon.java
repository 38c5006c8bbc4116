package io.bluemoon.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;

/**
 * Handles a "Common" push, a plain notice: extras "title" (the app name when missing) and
 * "content". Shows a notification that opens the app, unless the user muted alarms for now.
 */
public class ReceiverCommon extends ReceiverInterface {

    @Override
    public void onReceive(Context context, Handler handler, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            parse(bundle);
            if (AlarmPreferencesHelper.isMessageAlarmMuteTime(context))
                return;
            String title = bundle.getString("title", context.getString(R.string.app_name));
            String content = bundle.getString("content");

            Intent splash = SplashBaseActivity.getSplashBaseIntent(context);
            splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1700, splash,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int defaults = 0;
            if (AlarmPreferencesHelper.getSoundAlarmSetting(context))
                defaults |= Notification.DEFAULT_SOUND;
            if (AlarmPreferencesHelper.getVibrateSetting(context))
                defaults |= Notification.DEFAULT_VIBRATE;
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.status_48)
                    .setTicker(content)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(contentIntent)
                    .setDefaults(defaults)
                    .setAutoCancel(true)
                    .build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1700, notification);
        } catch (Exception e) {
            Log.e("ReceiverCommon", e.toString());
        }
    }
}
