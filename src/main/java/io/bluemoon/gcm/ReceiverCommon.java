package io.bluemoon.gcm;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.gcm.noti.GameNotiCtrl;

/**
 * Handles a "Common" push, a plain notice: extras "title" (the app name when missing) and
 * "content". Shows a notification that opens the app, unless the user muted alarms for now.
 */
public class ReceiverCommon extends ReceiverInterface {

    @Override
    public void onReceive(Context context, Handler handler, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // parse runs before the mute check, so it happens even for a muted push.
            parse(bundle);
            if (AlarmPreferencesHelper.isMessageAlarmMuteTime(context))
                return;
            // Only a missing or null title falls back to the app name; an empty one stays empty.
            String title = bundle.getString("title", context.getString(R.string.app_name));
            String content = bundle.getString("content");

            // With both settings off, the notification is silent and does not vibrate.
            int defaults = 0;
            if (AlarmPreferencesHelper.getSoundAlarmSetting(context))
                defaults |= Notification.DEFAULT_SOUND;
            if (AlarmPreferencesHelper.getVibrateSetting(context))
                defaults |= Notification.DEFAULT_VIBRATE;
            // The fixed id 1700 makes each common push replace the previous one. It is distinct
            // from the game reminder's 1800.
            GameNotiCtrl.notifyOpeningApp(context, 1700, title, content, defaults);
        } catch (Exception e) {
            // Any failure, such as an intent without extras, is only logged and the push is
            // dropped.
            Log.e("ReceiverCommon", e.toString());
        }
    }
}
