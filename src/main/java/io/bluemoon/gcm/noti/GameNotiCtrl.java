/*
 * Posts notifications that reopen the app at its splash screen. playGameFanq uses the fixed id
 * 1800 with the app name and the reminder text. notifyOpeningApp is also called by other push
 * handlers with their own ids, such as 1700.
 */
package io.bluemoon.gcm.noti;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;

/**
 * The game reminder: the "NOTI_GAME_FANQ_PLAY" alarm posts a notification that opens the app.
 */
public class GameNotiCtrl {
    private static final int NOTI_ID = 1800;

    public static void playGameFanq(Context context, Intent intent) {
        notifyOpeningApp(context, NOTI_ID, context.getString(R.string.app_name), context.getString(R.string.gameFanqPlayNoti), 0);
    }

    /**
     * Posts notification id (title, text, Notification.DEFAULT_* defaults) whose tap opens the app
     * at its splash.
     */
    public static void notifyOpeningApp(Context context, int id, String title, String text, int defaults) {
        Intent splash = SplashBaseActivity.getSplashBaseIntent(context);
        // CLEAR_TOP with SINGLE_TOP brings back an existing splash instance instead of stacking a
        // new one.
        splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id is also the request code, and FLAG_CANCEL_CURRENT replaces an
        // earlier PendingIntent with that code, so each id keeps one current intent.
        // FLAG_IMMUTABLE stops the intent from being altered when it is sent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, splash,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once tapped. Posting again with the same id
        // replaces the one shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.status_48)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDefaults(defaults)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
