// Stand-in for the WeakHandler of Badoo's android-weak-handler library (not served by any registry):
// posts the runnables through an android.os.Handler on the creating thread's Looper.
package com.badoo.mobile.util;

import android.os.Handler;

public class WeakHandler {
    private final Handler handler = new Handler();

    /**
     * Holds posted runnables strongly, unlike Badoo's WeakHandler, which references them weakly.
     */
    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }
}
