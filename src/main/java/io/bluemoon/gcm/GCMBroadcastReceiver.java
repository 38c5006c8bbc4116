package io.bluemoon.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push intent (com.google.android.c2dm.intent.RECEIVE) and hands it, with its
 * extras, to GCMIntentService under a wake lock (the id ReceiverInterface.parse reads).
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The same intent, extras included, is redirected to GCMIntentService.
		intent.setComponent(new ComponentName(context, GCMIntentService.class));
		// The wake lock holds until the service calls completeWakefulIntent, so the device cannot
		// sleep before the push is handled.
		startWakefulService(context, intent);
	}
}
