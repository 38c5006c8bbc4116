// Stand-in for AdInterstitial of the T ad SDK (served by no registry). The ad service is not
// rebuilt: a load reports NO_AD to the listener on the main looper, and no ad is ever ready.
package com.skplanet.tad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdInterstitial {
    private AdInterstitialListener listener;

    public AdInterstitial(Activity activity) {
    }

    public void setClientId(String clientId) {
    }

    public void setSlotNo(int slotNo) {
    }

    public void setTestMode(boolean testMode) {
    }

    public void setAutoCloseAfterLeaveApplication(boolean autoClose) {
    }

    public void setAutoCloseWhenNoInteraction(boolean autoClose) {
    }

    public void setListener(AdInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailed(AdRequest.ErrorCode.NO_AD);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }

    public void destroyAd() {
    }
}
