package io.bluemoon.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Main-thread handlers tied to an activity or a fragment: a runnable whose owner is gone (the
 * activity destroyed, the fragment no longer added) by the time it comes due is dropped.
 */
public class FandomHandler {

    public static SafeActivityHandler with(Activity activity) {
        return new SafeActivityHandler(activity);
    }

    public static SafeFragmentHandler with(Fragment fragment) {
        return new SafeFragmentHandler(fragment);
    }

    public static abstract class SafeHandler {

        protected abstract boolean isAlive();

        public void post(Runnable r) {
            postDelayed(r, 0);
        }

        public void postDelayed(final Runnable r, long delayMillis) {
            FandomHandlerManager.getInstance().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAlive()) {
                        r.run();
                    }
                }
            }, delayMillis);
        }
    }

    public static class SafeActivityHandler extends SafeHandler {
        private final WeakReference<Activity> activity;

        SafeActivityHandler(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        protected boolean isAlive() {
            Activity a = activity.get();
            return a != null && !a.isDestroyed();
        }
    }

    public static class SafeFragmentHandler extends SafeHandler {
        private final WeakReference<Fragment> fragment;

        SafeFragmentHandler(Fragment fragment) {
            this.fragment = new WeakReference<Fragment>(fragment);
        }

        @Override
        protected boolean isAlive() {
            Fragment f = fragment.get();
            return f != null && f.isAdded();
        }
    }

    /**
     * Owns the one main-thread handler every SafeHandler posts to; gcStop drops all that is
     * pending.
     */
    public static class FandomHandlerManager {
        private static FandomHandlerManager instance;
        final Handler handler = new Handler(Looper.getMainLooper());

        public static synchronized FandomHandlerManager getInstance() {
            if (instance == null) {
                instance = new FandomHandlerManager();
            }
            return instance;
        }

        public void gcStop() {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
