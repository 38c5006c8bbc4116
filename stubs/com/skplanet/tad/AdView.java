// Stand-in for AdView, the banner of the T ad SDK (served by no registry). The ad service is not
// rebuilt: the banner stays empty, and a load reports NO_AD to the listener on the main looper.
package com.skplanet.tad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public enum AnimationType {
        SLIDE_FROM_LEFT_TO_RIGHT
    }

    public AdView(Activity activity) {
        super(activity);
    }

    public void setClientId(String clientId) {
    }

    public void setSlotNo(int slotNo) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setUseBackFill(boolean useBackFill) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailed(AdRequest.ErrorCode.NO_AD);
            }
        });
    }
}
