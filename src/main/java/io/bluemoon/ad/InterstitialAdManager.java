/*
 * Manages one exit interstitial for a host activity, trying a Cauly close ad first and an
 * AdInterstitial ad second. The head of the queue is the network in use: init() loads it, a failed
 * load polls it and calls init() again, and showFinishAd() shows whatever is at the head. A show
 * that cannot happen and a dismissed AdInterstitial both end in finish(), which closes the host
 * activity and releases the AdInterstitial. Call showFinishAd() when the user leaves, and forward
 * the host's onResume to onResume().
 */
package io.bluemoon.ad;

import android.app.Activity;
import android.util.Log;

import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;
import com.skplanet.tad.AdInterstitial;
import com.skplanet.tad.AdInterstitialListener;
import com.skplanet.tad.AdRequest;

import java.util.LinkedList;
import java.util.Queue;

//전면광고는 종료시 광고만 노출하고
//내부에서 광고클릭 및 스킵, 종료를 처리한다.
public class InterstitialAdManager {

    /**
     * Host activity that ads are requested against and that finish() closes; while it is null,
     * init() and showFinishAd() only log.
     */
    private Activity activity;

    /**
     * Created only when CAULY is at the head during init(), which showCaulyInterstitial relies on
     * since it runs only while CAULY is still the head.
     */
    private CaulyCloseAd mCloseAd;
    /**
     * Created only once init() reaches BRATANOR, and released in onDestroy().
     */
    private AdInterstitial adInterstitial;

    private static InterstitialAdManager mInstance;

    enum InterstitialType {
        CAULY,
        BRATANOR
    }

    /**
     * The order is the fallback priority; entries are only removed on load failure and never added
     * back, so the queue can only shrink.
     */
    Queue<InterstitialType> interstitialAdQueue = new LinkedList<>();

    /**
     * The queue is filled before init() so that init() finds CAULY at the head and starts loading
     * it at once.
     */
    public InterstitialAdManager(Activity act) {
        interstitialAdQueue.add(InterstitialType.CAULY);
        interstitialAdQueue.add(InterstitialType.BRATANOR);
        this.activity = act;
        init();
    }

    /**
     * Builds a new manager on every call, so each call starts its own queue and its own ad
     * request.
     */
    public static InterstitialAdManager getInstance(Activity activity) {
        return new InterstitialAdManager(activity);
    }

    public void init() {
        if (activity == null) {
            Log.e("IAdManager", "Activity is not defined.");
        } else {
            // An empty queue means both networks failed to load; nothing is requested, and
            // showFinishAd() will then finish directly.
            if (interstitialAdQueue.peek() != null) {
                InterstitialType type = interstitialAdQueue.peek();
                switch (type) {
                    case CAULY:
                        Log.e("IAdManager", "Init CAULY");

                        mCloseAd = new CaulyCloseAd();
                        mCloseAd.setAdInfo(new CaulyAdInfoBuilder("YOUR_CAULY_APP_CODE").build());
                        mCloseAd.request(activity);
                        mCloseAd.setCloseAdListener(new CaulyCloseAdListener() {
                            @Override
                            public void onReceiveCloseAd(CaulyCloseAd caulyCloseAd, boolean b) {
                                Log.e("IAdManager", "Receive Cauly Close Ad");
                            }

                            @Override
                            public void onShowedCloseAd(CaulyCloseAd caulyCloseAd, boolean b) {

                            }

                            @Override
                            public void onFailedToReceiveCloseAd(CaulyCloseAd caulyCloseAd, int i, String s) {
                                Log.e("IAdManager", s);
                                // The failed network is dropped before init() runs again, so
                                // loading moves to the next type. After BRATANOR also fails, the
                                // queue is empty and init() does nothing.
                                interstitialAdQueue.poll();
                                init();
                            }

                            @Override
                            public void onLeftClicked(CaulyCloseAd caulyCloseAd) {

                            }

                            @Override
                            public void onRightClicked(CaulyCloseAd caulyCloseAd) {
                                // This is the only Cauly callback that closes the host;
                                // onLeftClicked and the rest leave it running.
                                finish();
                            }

                            @Override
                            public void onLeaveCloseAd(CaulyCloseAd caulyCloseAd) {

                            }
                        });
                        break;
                    case BRATANOR:
                        // Although this branch is named BRATANOR, it loads through the AdInterstitial
                        // SDK, not BratanorVideoAd.
                        Log.e("IAdManager", "Init DAWn");

                        adInterstitial = new AdInterstitial(activity);
                        adInterstitial.setClientId("YOUR_TAD_CLIENT_ID");
                        adInterstitial.setSlotNo(3);
                        adInterstitial.setTestMode(false);
                        adInterstitial.setAutoCloseAfterLeaveApplication(true); // Interstitial Ad 클릭 후 광고 주체 Application을 포그라운드 시켰을 때 광고 창을 자동으로 닫음
                        adInterstitial.setAutoCloseWhenNoInteraction(true); //광고 스크린 출력 후 사용자의 조작이 없을 경우 광고 창을 자동으로 닫음
                        try {
                            adInterstitial.loadAd();    //광고 요청 시작
                        } catch (Exception e) {
                            // A load exception is only printed and the queue stays at BRATANOR.
                            // showBratanorInterstitial will then find the ad not ready and finish.
                            e.printStackTrace();
                        }

                        adInterstitial.setListener(new AdInterstitialListener() {
                            @Override
                            public void onAdFailed(AdRequest.ErrorCode errorCode) {
                                Log.e("IADManager", errorCode.name());
                                // Same fallback as the Cauly branch, but BRATANOR is the last
                                // entry, so the queue becomes empty and the next init() requests
                                // nothing.
                                interstitialAdQueue.poll();
                                init();
                            }

                            @Override
                            public void onAdWillLoad() {

                            }

                            @Override
                            public void onAdLoaded() {
                                Log.e("IAdManager", "Receive Bratanor Close Ad");
                            }

                            @Override
                            public void onAdPresentScreen() {

                            }

                            @Override
                            public void onAdDismissScreen() {
                                // Dismissing the interstitial ends the host activity through
                                // finish().
                                finish();
                            }

                            @Override
                            public void onAdLeaveApplication() {

                            }
                        });

                        break;
                }
            }
        }
    }

    /**
     * Example: if the Cauly load failed and the AdInterstitial loaded, the queue holds only
     * BRATANOR, so this shows the AdInterstitial and the host closes when it is dismissed.
     */
    public void showFinishAd() {
        if (activity == null) {
            Log.e("IAdManager", "Activity is not defined.");
        } else if (interstitialAdQueue.peek() == null) {
            Log.e("IAdManager", "InterstitialAdQueue is empty. Quit app");
            finish();
        } else {
            InterstitialType nextType = interstitialAdQueue.peek();
            Log.e("IAdManager", "current ad : " + nextType.name());
            switch (nextType) {
                case CAULY:
                    showCaulyInterstitial();
                    break;
                case BRATANOR:
                    showBratanorInterstitial();
                    break;
            }
        }
    }

    private void showCaulyInterstitial() {
        // If Cauly has not loaded yet, the app finishes right away instead of trying BRATANOR.
        if (mCloseAd.isModuleLoaded()) {
            mCloseAd.show(activity);
        } else {
            Log.e("IAdManager", "Cannot show cauly interstitial ad");
            finish();
        }
    }

    private void showBratanorInterstitial() {
        // Not ready covers both a load still pending and a loadAd() that threw; either way the app
        // closes at once.
        if (adInterstitial.isReady()) {
            try {
                adInterstitial.showAd();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        } else {
            Log.e("IAdManager", "Cannot show bratanor interstitial ad");
            finish();
        }
    }

    /**
     * Needs a non-null activity, since it is read before finishing; it then releases ad resources
     * through onDestroy().
     */
    public void finish() {
        Log.e("CurrentActivity", activity.toString());
        activity.finish();
        onDestroy();
    }

    public void onResume() {
        // Only the Cauly ad is resumed here; nothing is forwarded to the AdInterstitial.
        if (mCloseAd != null && activity != null) {
            mCloseAd.resume(activity);
        }
    }

    public void onDestroy() {
        // Only the AdInterstitial is destroyed; mCloseAd is left as is.
        if (adInterstitial != null) {
            adInterstitial.destroyAd();
        }
        mInstance = null;
    }
}
