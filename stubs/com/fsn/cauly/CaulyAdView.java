// Stand-in for CaulyAdView of the Cauly ad SDK (served by no registry). The ad service is not
// rebuilt: the banner stays empty, and once it is given its settings it reports "no ad" to its
// listener on the main looper.
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class CaulyAdView extends FrameLayout {
    private CaulyAdViewListener listener;

    public CaulyAdView(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailedToReceiveAd(CaulyAdView.this, 100, "no ad");
            }
        });
    }

    public void setAdViewListener(CaulyAdViewListener listener) {
        this.listener = listener;
    }
}
