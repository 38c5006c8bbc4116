/*
 * Shows rewarded video ads from three networks, Bratanor through BratanorAdActivity, Zenlero and
 * Unity Ads, and reports each outcome to a per-network callback. showFanficAd chains them in that
 * order, moving on at each failure, and any completion fires the shared OnAdShown listener through
 * giveRewardFanfic. The manager is a lazily created singleton, so its init flags and stored
 * listeners persist across callers; each SDK is set up on first use and reused afterwards. Set the
 * OnAdShown listener before showing ads, or completions give no reward.
 */
package io.bluemoon.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.daltator.fandomMainLibrary.R;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;
import com.zenlero.sdk.onReloadListener;
import com.zenlero.sdk.onZenleroListener;

public class VideoAdManager {
    /**
     * Created on the first getInstance() call; later calls return the same object, so every caller
     * shares the flags and listeners below.
     */
    private static VideoAdManager mInstance = null;

    /**
     * Set once the Zenlero SDK has been initialised and never reset.
     */
    private boolean isInitZenleroAd;
    /**
     * True only after a Unity fetch completes; a failed fetch clears it so the next showUnityAds()
     * runs UnityAds.init again.
     */
    private boolean isInitUnityAds;

    public interface OnZenleroVideoComplete {
        void onComplete(ZenleroResult zenleroResult);

        void onFail(ZenleroResult zenleroResult);
    }

    public interface OnBratanorVideoComplete {
        void onComplete(String s);

        void onFail(String s);
    }

    public interface OnUnityVideoComplete {
        void onComplete(String s);

        void onFail(String s);
    }

    /**
     * Fired by giveRewardFanfic when any network in showFanficAd completes.
     */
    public interface OnAdShown {
        void shown();
    }

    /**
     * This is static so BratanorAdActivity can read it after launch. Each showBratanorAd call overwrites
     * it, so only the latest caller is notified.
     */
    public static OnBratanorVideoComplete mBratanorVideoListener;

    public static VideoAdManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoAdManager();
        }
        return mInstance;
    }

    //Zenlero 광고 노출
    public void showZenleroAd(Context context, final OnZenleroVideoComplete listener) {
        // The Zenlero SDK is initialised once per manager. Its listener is still replaced on every
        // call, so only the newest listener is notified.
        if (!isInitZenleroAd) {
            ZenleroSDK.init(context, "YOUR_ZENLERO_ID", "YOUR_ZENLERO_ID");
            ZenleroSDK.setDevType(false);
            ZenleroSDK.setZenleroListener(null);
            // Set right after init so later calls skip the setup block.
            isInitZenleroAd = true;
        }
        ZenleroSDK.setZenleroListener(new onZenleroListener() {
            @Override
            public void adcallbackmessage(ZenleroResult zenleroResult) {
                // Only SUCCESS counts as completion; any other ZenleroResult is logged and
                // reported as a failure, which in showFanficAd moves on to Unity.
                if (zenleroResult == ZenleroResult.SUCCESS) {
                    if (listener != null) {
                        listener.onComplete(zenleroResult);
                    }
                } else {
                    Log.e("ZenleroAD", zenleroResult.name());
                    if (listener != null) {
                        listener.onFail(zenleroResult);
                    }
                }
            }
        });

        // The ad starts only after the status reload finishes, so startZenleroAds runs from the
        // SDK callback rather than inside this call.
        ZenleroSDK.reloadAdStatus(context, new onReloadListener() {
            @Override
            public void onReloadFinish() {
                startZenleroAds();
            }
        });
    }

    //다윈 비디오 광고 노출
    public void showBratanorAd(Activity context, final OnBratanorVideoComplete listener) {
        // The static field is the only link to the activity; it must be set before startActivity
        // because BratanorAdActivity checks it in onCreate and closes without an ad if it is null.
        mBratanorVideoListener = listener;
        Intent bratanorAd = new Intent(context, BratanorAdActivity.class);
        context.startActivity(bratanorAd);
    }

    //유니티 동영상 광고 노출
    private IUnityAdsListener iUnityAdsListener;
    /**
     * The single IUnityAdsListener reads these fields when a callback fires, so results go to the
     * most recent showUnityAds caller.
     */
    private OnUnityVideoComplete mUnityVideoListener;
    private Activity mUnityActivity;
    /**
     * A null activity does nothing, not even a listener callback.
     */
    public void showUnityAds(final Activity activity, final OnUnityVideoComplete listener) {
        if (activity != null) {
            mUnityVideoListener = listener;
            mUnityActivity = activity;
            if (iUnityAdsListener == null) {
                iUnityAdsListener = new IUnityAdsListener() {
                    @Override
                    public void onHide() {

                    }

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoCompleted(String s, boolean skipped) {
                        // A skipped video is reported as a failure, so showFanficAd gives no
                        // reward for it.
                        OnUnityVideoComplete current = mUnityVideoListener;
                        if (current != null) {
                            if (skipped) {
                                current.onFail(s);
                            } else {
                                current.onComplete(s);
                            }
                        }
                    }

                    @Override
                    public void onFetchCompleted() {
                        // The first show after init happens here, once the fetch has finished.
                        isInitUnityAds = true;
                        startUnityAds();
                    }

                    @Override
                    public void onFetchFailed() {
                        isInitUnityAds = false;
                        // A failed fetch shows only this toast; the listener's onFail is not
                        // called.
                        Toast.makeText(mUnityActivity, "지금은 광고를 볼 수 없습니다. 응원봉을 사용해주세요.", Toast.LENGTH_SHORT).show();
                    }
                };
            }
            // Example: on the first call isInitUnityAds is false, so the SDK is initialised and
            // the ad shows from onFetchCompleted; on a later call after a good fetch it shows at
            // once.
            if (!isInitUnityAds) {
                UnityAds.init(activity, activity.getResources().getString(R.string.UNITY_ADS_GAME_ID), iUnityAdsListener);
            } else {
                startUnityAds();
            }
            UnityAds.changeActivity(activity);
        }
    }
    
    //다윈 → Zenlero → 유니티 순으로 광고 노출 시도
    public void showFanficAd(final Activity activity) {
        // Each network's onFail tries the next one, and an onComplete at any step gives the
        // reward. A Bratanor skip or stop calls neither, so the chain ends silently.
        showBratanorAd(activity, new OnBratanorVideoComplete() {
            @Override
            public void onComplete(String s) {
                giveRewardFanfic();
            }

            @Override
            public void onFail(String s) {
                showZenleroAd(activity, new OnZenleroVideoComplete() {
                    @Override
                    public void onComplete(ZenleroResult zenleroResult) {
                        giveRewardFanfic();
                    }

                    @Override
                    public void onFail(ZenleroResult zenleroResult) {
                        showUnityAds(activity, new OnUnityVideoComplete() {
                            @Override
                            public void onComplete(String videoId) {
                                giveRewardFanfic();
                            }

                            @Override
                            public void onFail(String videoId) {
                                Toast.makeText(activity, "지금은 광고를 볼 수 없습니다. 응원봉을 사용해주세요.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
    }

    private void startZenleroAds() {
        ZenleroSDK.zenleroStart();
    }

    //유니티 어드 오픈
    private void startUnityAds() {
        try {
            // Both the show check and the "video" zone must succeed; otherwise only a log is
            // written and no listener is told.
            if (UnityAds.canShow() && UnityAds.setZone("video")) {
                UnityAds.show();
            } else {
                Log.e("UnityAds", "Cannot show Unity Ads.");
            }
        } catch (Exception e) {
            Log.e("UnityAds", "Cannot show Unity Ads.");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no OnAdShown listener has been set.
     */
    private void giveRewardFanfic() {
        if (onAdShown != null) {
            onAdShown.shown();
        }
    }

    public OnAdShown onAdShown;

    public void setOnAddShownListener(OnAdShown onAdShown) {
        this.onAdShown = onAdShown;
    }
}
