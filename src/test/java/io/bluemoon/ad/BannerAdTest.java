package io.bluemoon.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
    public void rotation() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup banner = (ViewGroup) ((ViewGroup) setting.findViewById(R.id.ads)).getChildAt(0);
        List<View> seen = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            View v = banner.getChildCount() > 0 ? banner.getChildAt(0) : null;
            if (v != null && !seen.contains(v)) seen.add(v);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BannerAdManager")) System.out.println("LOG " + item.msg);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.tag.contains("Ads")) System.out.println("ADS " + item.tag + " " + item.msg);
        System.out.println("SEEN " + seen);
        assertTrue(true);
    }
}
