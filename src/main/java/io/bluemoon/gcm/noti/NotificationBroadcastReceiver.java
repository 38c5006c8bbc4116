/*
 * Routes three notification broadcast actions by their action string to the game, lock-screen and
 * star SNS handlers, and ignores any other action.
 */
package io.bluemoon.gcm.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.bluemoon.activity.lockscreen.ScreenService;

public class NotificationBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
			case "NOTI_GAME_FANQ_PLAY":
				GameNotiCtrl.playGameFanq(context, intent);
				break;
			case "NOTI_LOCKSCREEN_REFRESH":
				ScreenService.republishLockScreenNotification(context);
				break;
			case "NOTIFICATION_DELETED_ACTION":
				StarSNSNotiCtrl.cancel(context);
				break;
		}
	}
}
