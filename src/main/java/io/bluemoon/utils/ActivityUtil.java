package io.bluemoon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ActivityUtil {

    /**
     * Starts the intent as the root of a fresh task, clearing the task it lands in.
     */
    public static void makeRestartActivityTask(Context context, Intent intent, Bundle extras) {
        if (extras != null) {
            intent.putExtras(extras);
        }
        // CLEAR_TASK needs NEW_TASK to work. NEW_TASK also lets a non-activity context start the
        // intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * True for an activity that is finishing or destroyed; any other context counts as alive.
     */
    public static boolean isDestroyed(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return true;
            }
            // isDestroyed exists only from API 17; below that, only finishing counts.
            return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
        }
        return false;
    }

    /**
     * Finishes the activity and starts it again with its own intent plus args.
     */
    public static void restartActivity(Activity activity, Bundle args) {
        Intent intent = new Intent(activity, activity.getClass());
        if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        if (args != null) {
            // These extras go in after the old ones, so on a shared key args wins.
            intent.putExtras(args);
        }
        activity.finish();
        activity.startActivity(intent);
        // Zero animations make the restart look like an in-place reload.
        activity.overridePendingTransition(0, 0);
    }
}
