package io.bluemoon.activity.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ScreenService for packages added, removed or replaced. Nothing the lock screen
 * shows depends on other packages, so these events change nothing.
 */
public class PackageReceiver extends BroadcastReceiver {

    /**
     * The method returns at once; the broadcast has no other effect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
