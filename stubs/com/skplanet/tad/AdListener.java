// Stand-in for AdListener, the banner listener of the T ad SDK (served by no registry).
package com.skplanet.tad;

public interface AdListener {
    void onAdFailed(AdRequest.ErrorCode errorCode);

    void onAdLoaded();

    void onAdWillLoad();

    void onAdExpandClosed();

    void onAdResizeClosed();

    void onAdExpanded();

    void onAdResized();

    void onAdPresentScreen();

    void onAdDismissScreen();

    void onAdLeaveApplication();

    void onAdClicked();
}
