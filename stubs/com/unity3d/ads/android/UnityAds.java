// Stand-in for UnityAds of the Unity Ads 1.x SDK (served by no registry). The ad service is not
// rebuilt: it never has a video, so init reports a failed fetch to the listener on the main looper
// and nothing can be shown.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public static void init(Activity activity, String gameId, final IUnityAdsListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFetchFailed();
            }
        });
    }

    public static void changeActivity(Activity activity) {
        // With no video to play there is no screen to move.
    }

    public static boolean canShow() {
        return false;
    }

    public static boolean setZone(String zoneId) {
        return false;
    }

    public static boolean show() {
        return false;
    }
}
