package io.bluemoon.activity.lockscreen;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ScreenReceiver extends BroadcastReceiver {
	private KeyguardManager km = null;
	private KeyguardManager.KeyguardLock keyLock = null;
	private TelephonyManager telephonyManager = null;
	/**
	 * Starts as idle, so the lock screen can show before the first call-state callback arrives.
	 */
	private boolean isPhoneIdle = true;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// The call-state listener is registered once, on the first screen-off, using this
			// receiver instance.
			if (telephonyManager == null) {
				telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager
						.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}

			// The lock screen is not launched while a call is ringing or active.
			if (isPhoneIdle)
				startActivity(context);
		}
	}

	private void startActivity(Context context) {
		// Below API 18 the system keyguard is disabled through the KeyguardLock API.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			disableKeyguard(context);
		}

		Intent i = new Intent(context, LockScreenActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11. Older releases use NO_HISTORY and
		// EXCLUDE_FROM_RECENTS instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		else {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}
		context.startActivity(i);
	}

	public void disableKeyguard(Context context) {
		if (km == null) {
			km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
		}

		// The KeyguardLock is created once and reused, so disableKeyguard acts on the same lock
		// each time.
		if (km != null && keyLock == null) {
			keyLock = km.newKeyguardLock(Context.KEYGUARD_SERVICE);
		}

		if (keyLock != null)
			keyLock.disableKeyguard();
	}

	private PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                isPhoneIdle = true;
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
            	isPhoneIdle = false;
                break;

            case TelephonyManager.CALL_STATE_RINGING:
            	isPhoneIdle = false;
                break;
            }
        }
	};
}
