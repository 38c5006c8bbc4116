package io.bluemoon.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;
import com.fsn.cauly.CaulyAdView;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A screen's banner: each network that has no ad hands on to the next, up to the A+ banner, whose codes are unset. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void rotationHandsOnUntilTheAplusBannerWithoutCodes() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup ads = (ViewGroup) setting.findViewById(R.id.ads);
        ViewGroup banner = (ViewGroup) ads.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Cauly, T ad, Cauly stable, then the dorretec banner: no codes set, so the rotation stops
        // there and never reaches the gms banner and Cauly again.
        List<View> caulyBanners = new ArrayList<>();
        // This steps 90 seconds of main-looper time one second at a time. The 5 ms sleep gives
        // background ad threads a moment between steps.
        for (int s = 0; s < 90; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
            View shown = banner.getChildAt(0);
            // Each CaulyAdView instance is counted once. The two expected are plain Cauly and
            // Cauly stable, and a third would mean the rotation went past the dorretec banner.
            if (shown instanceof CaulyAdView && !caulyBanners.contains(shown))
                caulyBanners.add(shown);
        }
        assertEquals(2, caulyBanners.size());
    }
}
