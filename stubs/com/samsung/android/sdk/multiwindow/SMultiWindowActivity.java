// Stand-in for SMultiWindowActivity of Samsung's multi-window SDK (a device SDK no registry serves).
// The device part is not rebuilt: an activity is in multi-window when the platform says so, it
// sits in no Samsung zone, and an intent made for the other zone opens next to it.
package com.samsung.android.sdk.multiwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class SMultiWindowActivity {
    public static final int ZONE_A = 1;
    public static final int ZONE_B = 2;

    private final Activity activity;

    public SMultiWindowActivity(Activity activity) {
        this.activity = activity;
    }

    public int getZoneInfo() {
        return 0;
    }

    public boolean isMultiWindow() {
        return Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
    }

    public static Intent makeMultiWindowIntent(Intent intent, int zone) {
        // The zone is ignored; ZONE_A and ZONE_B open alike.
        return intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
    }
}
