/*
 * Builds one LinearLayout banner container and fills it from a queue of ad network types that acts
 * as a rotation. Each attempt waits one second on a Handler, then shows the network at the head of
 * the queue. When that network reports failure, its type moves from head to tail and the next
 * attempt is scheduled. A success leaves the queue unchanged, so the same network stays first.
 * Every network path clears the container before adding its view, so the container holds at most
 * one ad view.
 */
package io.bluemoon.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.google.android.gms.ads.AdSize;
import com.dorretec.android.listner.AdListner;
import com.skplanet.tad.AdListener;
import com.skplanet.tad.AdRequest;
import com.skplanet.tad.AdView;

import java.util.LinkedList;
import java.util.Queue;

import kr.co.priretec.remonsdk.common.AdConstant;

public class BannerAdManager {

    private LinearLayout bannerView;
    /**
     * Cleared by onDestroy.
     */
    private static BannerAdManager mInstance;

    private AdView adView;// 다윈

    private CaulyAdView mCaulyBannerView;

    /**
     * The head of this queue is the network tried next.
     */
    Queue<BannerAdType> bannerAdQueue;

    /**
     * Fills the rotation as CAULY, BRATANOR, CAULY_STABLE, APLUS, ADMOB; REALCLICK is not queued
     * here. Example: if CAULY fails, the queue becomes BRATANOR, CAULY_STABLE, APLUS, ADMOB,
     * CAULY.
     */
    public BannerAdManager() {
        Log.e("BannerAdManager", "InitBannerQueue");
        bannerAdQueue = new LinkedList<>();
        bannerAdQueue.add(BannerAdType.CAULY);
        bannerAdQueue.add(BannerAdType.BRATANOR);
        bannerAdQueue.add(BannerAdType.CAULY_STABLE);
        bannerAdQueue.add(BannerAdType.APLUS);
        bannerAdQueue.add(BannerAdType.ADMOB);
    }

    /**
     * Creates the container and starts the rotation only on the first call; later calls return the
     * same view, and every ad callback keeps the context from that first call.
     */
    public View bindBannerView(Context context) {
        if (bannerView == null) {
            bannerView = new LinearLayout(context);
            bannerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bannerView.setGravity(Gravity.CENTER);
            showBannerAd(context, bannerView);
        }
        return bannerView;
    }

    private void showBannerAd(final Context context, final LinearLayout parent) {
        // Each failure re-adds the type it polled, so the queue keeps its size and this check
        // fails only if the queue starts empty.
        if (bannerAdQueue.peek() != null) {
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one; the one-second delay spaces out retries after failures.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    BannerAdType currentAd = bannerAdQueue.peek();
                    Log.e("BannerAdManager", "current ad : " + currentAd.name());
                    switch (currentAd) {
                        case CAULY:
                            showCaulyBanner(context, parent, "YOUR_CAULY_APP_CODE");
                            break;
                        case CAULY_STABLE:
                            showCaulyBanner(context, parent, "YOUR_CAULY_STABLE_APP_CODE");
                            break;
                        case BRATANOR:
                            showBratanorBanner(context, parent);
                            break;
                        case APLUS:
                            showAplusBanner(context, parent);
                            break;
                        case REALCLICK:
                            showRealclickBanner(context, parent);
                            break;
                        case ADMOB:
                            showAdmobBannner(context, parent);
                            break;
                    }
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }

    }

    private void showCaulyBanner(final Context context, final LinearLayout parent, String appCode) {
        CaulyAdInfo AdInfo = new CaulyAdInfoBuilder(appCode)
                .effect("LeftSlide")
                .bannerHeight("Fixed_50")
                .enableDefaultBannerAd(false)
                .build();

        // CAULY and CAULY_STABLE share this path and differ only in the app code. The view goes
        // into the container before any ad arrives, and a failure rotates the queue and detaches
        // the listener so this view cannot rotate it twice.
        mCaulyBannerView = new CaulyAdView(context);
        mCaulyBannerView.setAdInfo(AdInfo);


        removeParentChildView(parent);
        parent.addView(mCaulyBannerView);
        parent.invalidate();

        mCaulyBannerView.setAdViewListener(new CaulyAdViewListener() {
            @Override
            public void onReceiveAd(CaulyAdView caulyAdView, boolean b) {
                Log.e("BannerAdManager", "CaulySuccess: " + b);
            }

            @Override
            public void onFailedToReceiveAd(CaulyAdView caulyAdView, int i, String s) {
                Log.e("BannerAdManager", "CaulyFail: " + s);
                bannerAdQueue.add(bannerAdQueue.poll());
                showBannerAd(context, parent);
                mCaulyBannerView.setAdViewListener(null);
            }

            @Override
            public void onShowLandingScreen(CaulyAdView caulyAdView) {

            }

            @Override
            public void onCloseLandingScreen(CaulyAdView caulyAdView) {

            }
        });
    }

    private void showBratanorBanner(final Context context, final LinearLayout parent) {

        // Bratanor needs an Activity. Given any other context it does nothing and never rotates, so
        // the rotation stops on this network.
        if (context instanceof Activity) {

            // Unlike the Cauly path, this view is added to the container only in onAdLoaded, so
            // the previous ad stays visible while this one loads.
            adView = new AdView((Activity) context);
            adView.setClientId("YOUR_BRATANOR_CLIENT_ID");
            adView.setSlotNo(2);
            adView.setAnimationType(AdView.AnimationType.SLIDE_FROM_LEFT_TO_RIGHT);
            adView.setUseBackFill(true);

            try {
                adView.loadAd(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            adView.setListener(new AdListener() {

                @Override
                public void onAdFailed(AdRequest.ErrorCode errorCode) {
                    Log.e("BannerAdManager", "BratanorFail: " + errorCode.name());
                    // The failed type goes to the tail, the next network is scheduled, and the
                    // listener is removed so this view cannot rotate the queue again.
                    bannerAdQueue.add(bannerAdQueue.poll());
                    showBannerAd(context, parent);
                    adView.setListener(null);
                }

                @Override
                public void onAdLoaded() {
                    Log.e("BannerAdManager", "Bratanor Loaded");
                    removeParentChildView(parent);
                    parent.addView(adView);
                }

                @Override
                public void onAdWillLoad() {
                }

                @Override
                public void onAdExpandClosed() {
                }

                @Override
                public void onAdResizeClosed() {
                }

                @Override
                public void onAdExpanded() {
                }

                @Override
                public void onAdResized() {
                }

                @Override
                public void onAdPresentScreen() {
                }

                @Override
                public void onAdDismissScreen() {
                }

                @Override
                public void onAdLeaveApplication() {
                }

                @Override
                public void onAdClicked() {

                }
            });
        }
    }

    private void showAplusBanner(final Context context, final LinearLayout parent) {
        if ("YOUR_APLUS_PUBLISHER_CODE" != null && AdCode.APLUS_MEDIA_CODE != null && AdCode.APLUS_SECTION_CODE != null) {
            final com.dorretec.android.view.AdView adView = new com.dorretec.android.view.AdView(context, 1, 0, 1);// BANNER Type & 0 : Text  Banner/ 1 : Image Banner/ 2 : Text&Image Banner
            adView.setAdViewCode("YOUR_APLUS_PUBLISHER_CODE", AdCode.APLUS_MEDIA_CODE, AdCode.APLUS_SECTION_CODE);// MediaID Meade Section
            adView.StartService();

            adView.setAdListner(new AdListner() {

                @Override
                public void onFailedToReceive(View view, int errCode) {
                    // Only non-zero codes rotate; a failure callback with code 0 leaves this view
                    // in place and the queue untouched.
                    if (errCode != 0) {
                        ///Ad 데이터 없을 경우 onFailedToReceive 호출됨.
                        /// ex) errCode =1 : 광고 데이터 없음 /errCode =2: 빌링처리 안됨
                        Log.e("BannerAdManager", "Aplus Failed: " + errCode);
                        bannerAdQueue.add(bannerAdQueue.poll());
                        showBannerAd(context, parent);
                        // Stopping the service and removing the listener ends this view's requests
                        // before the next network takes over.
                        adView.StopService();
                        adView.setAdListner(null);
                    }
                }

                @Override
                public void onChargeableBannerType(View view, boolean chargeable) {
                    //onChargeableBannerType 호출되면 Ad 보여질 준비가 된 경우임.
                    removeParentChildView(parent);
                    parent.addView(adView);
                    parent.invalidate();
                }
            });
        }
    }

    private void showRealclickBanner(final Context context, final LinearLayout parent) {
        if (AdCode.REALCLICK_CLIENT_ID != null) {
            final kr.co.priretec.remonsdk.AdView adView = new kr.co.priretec.remonsdk.AdView(context);

            adView.setcId(AdCode.REALCLICK_CLIENT_ID);


            // Added and shown at once, before any ad arrives; on failure it is hidden with GONE,
            // since it stays a child of the container until the next network clears it.
            removeParentChildView(parent);
            parent.addView(adView);
            adView.setVisibility(View.VISIBLE);
            parent.invalidate();


            //광고 Listener 처리부분
            kr.co.priretec.remonsdk.AdListener adListener = new kr.co.priretec.remonsdk.AdListener();
            adListener.OnAdLoadedListener = new kr.co.priretec.remonsdk.AdListener.OnAdLoadedListener() {
                @Override
                public void OnAdLoaded() {
                }
            };
            adListener.OnAdFailedListener = new kr.co.priretec.remonsdk.AdListener.OnAdFailedListener() {
                @Override
                public void OnAdFailed(AdConstant.ADErrorCode errCode, String errMsg) {
                    //광교고 불러오기에 실패되었을때 호출되는 메소드
                    Log.e("BannerAdManager", "Realclick Failed: " + errMsg);
                    adView.setVisibility(View.GONE);
                    bannerAdQueue.add(bannerAdQueue.poll());
                    showBannerAd(context, parent);
                    adView.setAdListener(null);
                }
            };
            adView.setAdListener(adListener);

            //광고 요청
            adView.requestAd();
        }
    }

    private void showAdmobBannner(final Context context, final LinearLayout parent) {
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);

        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();

        // The view is added only after onAdLoaded, and it replaces whatever the container held.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("BannerAdManager", "Admob Loaded");
                removeParentChildView(parent);
                parent.addView(adView);
                parent.invalidate();
            }

            // Closing an ad schedules a new attempt without rotating, so the type still at the
            // head is shown again.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showBannerAd(context, parent);
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                super.onAdFailedToLoad(errCode);
                bannerAdQueue.add(bannerAdQueue.poll());
                showBannerAd(context, parent);
                adView.setAdListener(null);
                Log.e("BannerAdManager", "Admob Failed: " + errCode);
            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * Walks from the last child to the first so removals do not shift the indices still to be
     * visited.
     */
    public void removeParentChildView(ViewGroup parent) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            parent.removeView(parent.getChildAt(i));
        }
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    /**
     * Clears only the static instance field; this object's queue and container are left as they
     * are.
     */
    public void onDestroy(Context context) {
        mInstance = null;
    }

    /**
     * The order of these constants does not set the rotation; the constructor's queue order does.
     */
    enum BannerAdType {
        CAULY,//rotation
        CAULY_STABLE,//stable
        BRATANOR,
        APLUS,
        REALCLICK,
        ADMOB
    }

}
