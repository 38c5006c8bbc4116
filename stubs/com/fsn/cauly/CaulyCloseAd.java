// Stand-in for CaulyCloseAd, the exit ad of the Cauly ad SDK (served by no registry). The ad
// service is not rebuilt: a request reports "no ad" to the listener on the main looper, and no ad
// is ever loaded to show.
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyCloseAd {
    private CaulyCloseAdListener listener;

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void request(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailedToReceiveCloseAd(CaulyCloseAd.this, 100, "no ad");
            }
        });
    }

    public void setCloseAdListener(CaulyCloseAdListener listener) {
        this.listener = listener;
    }

    public boolean isModuleLoaded() {
        return false;
    }

    public void show(Activity activity) {
    }

    public void resume(Activity activity) {
    }
}
