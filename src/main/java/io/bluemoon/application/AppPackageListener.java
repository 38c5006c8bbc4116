package io.bluemoon.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.helper.VersionChecker;
import io.bluemoon.values.Values;

/**
 * Hears of app installs. When the combined fandom app gets installed while this app is in front,
 * the user is asked to move there.
 */
public class AppPackageListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package name as the scheme-specific part of their data;
        // every other package is ignored.
        if (intent.getData() == null
                || !Values.storeLink_combineFandom.packageName.equals(intent.getData().getSchemeSpecificPart()))
            return;
        FandomBaseActivity activity = ((FandomBaseApplication) context.getApplicationContext()).getCurrentFandomActivity();
        // When no fandom activity is current, nothing is asked.
        if (activity != null)
            VersionChecker.changeReactFandom(activity);
    }
}
