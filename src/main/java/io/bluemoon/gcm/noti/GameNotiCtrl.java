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
        Intent splash = SplashBaseActivity.getSplashBaseIntent(context);
        splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTI_ID, splash,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = context.getString(R.string.gameFanqPlayNoti);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.status_48)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTI_ID, builder.build());
    }
}
