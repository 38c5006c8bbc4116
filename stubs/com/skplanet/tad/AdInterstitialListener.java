// Stand-in for AdInterstitialListener of the T ad SDK (served by no registry).
package com.skplanet.tad;

public interface AdInterstitialListener {
    void onAdFailed(AdRequest.ErrorCode errorCode);

    void onAdWillLoad();

    void onAdLoaded();

    void onAdPresentScreen();

    void onAdDismissScreen();

    void onAdLeaveApplication();
}
