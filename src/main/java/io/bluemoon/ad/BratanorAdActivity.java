package io.bluemoon.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bratanor.BratanorVideoAd;

import java.util.Random;

/**
 * Full-screen host for one Bratanor video ad. It reports results only through the static
 * VideoAdManager.mBratanorVideoListener, which showBratanorAd sets before starting this activity.
 */
public class BratanorAdActivity extends Activity {
    private BratanorVideoAd mBratanorVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no listener there is nobody to report to, so the activity closes without building
        // the view and mBratanorVideoAd stays null.
        if (VideoAdManager.mBratanorVideoListener == null) {
            this.finish();
        } else {
            initView();
        }
    }

    private void initView() {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mBratanorVideoAd = new BratanorVideoAd(this);
        mBratanorVideoAd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(mBratanorVideoAd);

        setContentView(rootLayout);
        initAd(mBratanorVideoAd);
    }

    private void initAd(final BratanorVideoAd ad) {
        final BratanorAdActivity activity = this;
        ad.setVolume(100);

        //Random 값으로 광고 슬롯 선택
        Random r = new Random(System.currentTimeMillis() + 39419283);
        // nextInt(4) returns 0 to 3, so AdCode.BRATANOR_AD_SLOT needs at least four entries or the
        // next line throws ArrayIndexOutOfBoundsException.
        int randIndex = r.nextInt(4);

        String initData = String.format("{adslotid: %s,userdata:USERDATA,videotimeout:10000}", AdCode.BRATANOR_AD_SLOT[randIndex]);

        ad.initAd(initData, new BratanorVideoAd.BratanorVideoAdListener() {
            @Override
            public void onAdLoaded(String s) {
                if (ad != null) {
                    ad.startAd();
                }
            }

            @Override
            public void onAdVideoStarted(String s) {
                //방송광고가 시작된 시점
            }

            @Override
            public void onAdVideoFirstQuartile(String s) {
                //방송광고 25% 시점
            }

            @Override
            public void onAdVideoMidpoint(String s) {
                //방송광고 50% 시점
            }

            @Override
            public void onAdVideoThirdQuartile(String s) {
                //방송광고 75% 시점
            }

            @Override
            public void onAdVideoComplete(String s) {
                //방송광고 100% 시점
                if (VideoAdManager.mBratanorVideoListener != null)
                    VideoAdManager.mBratanorVideoListener.onComplete(s);
                activity.finish();
            }

            @Override
            public void onAdVideoProgress(String s) {
            }

            // A click is reported as onComplete, so it earns the same reward as watching the whole
            // ad.
            @Override
            public void onAdClickThru(String s, String s1) {
                //방송광고 화면 클릭시 호출
                if (VideoAdManager.mBratanorVideoListener != null)
                    VideoAdManager.mBratanorVideoListener.onComplete(s);
                activity.finish();
            }

            @Override
            public void onAdSkippableStateChange(String s) {
            }

            // A skip closes the activity without calling the listener, so neither onComplete nor
            // onFail runs and showFanficAd stops here with no reward.
            @Override
            public void onAdSkiped(String s) {
                //skip 버튼을 누를 경우 호출
                Toast.makeText(BratanorAdActivity.this, "광고를 넘기면 보상을 받을 수 없어요!", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            // A stop also closes the activity without notifying the listener.
            @Override
            public void onAdStoped(String s) {
                activity.finish();
            }

            // onFail is what lets showFanficAd fall back to Zenlero.
            @Override
            public void onAdError(String s, String s1) {
                //Error 발생시 호출
                if (VideoAdManager.mBratanorVideoListener != null)
                    VideoAdManager.mBratanorVideoListener.onFail(s);
                activity.finish();
                Log.e("BratanorAdActivity", s + ", " + s1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate finished early and initView never ran.
        if (mBratanorVideoAd != null)
            mBratanorVideoAd.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBratanorVideoAd != null)
            mBratanorVideoAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBratanorVideoAd != null)
            mBratanorVideoAd.onPause();
    }

    /**
     * Back is ignored, so the activity only closes through the ad callbacks above.
     */
    @Override
    public void onBackPressed() {
        //뒤로가기 비활성화
    }
}
