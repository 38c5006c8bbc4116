/*
 * Drives VideoAdManager.showFanficAd from a bare Activity and follows it into BratanorAdActivity.
 * The fandom.adserver system property points the chain at a local server. That server is either
 * AdServer, whose recorded requests are checked, or an HttpServer that answers every path with
 * 204. setUp resets the singletons, grants network and storage permissions, gives every media
 * source 15 s with a 640 by 360 picture, and counts rewards through the manager's shown listener.
 * tearDown clears the property and the singletons again.
 */
package io.bluemoon.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bratanor.objects.AdOverlayView;
import com.sun.net.httpserver.HttpServer;
import com.zenlero.sdk.ZenleroSDK;
import com.zenlero.sdk.core.__zenlero_sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

/**
 * The rewarded video chain of VideoAdManager.showFanficAd: bratanor first, then zenlero, then
 * Unity. Nothing in the app calls it, so it is driven as the app's API, from a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoAdTest {
    private Activity host;
    /**
     * Incremented by the shown listener registered in setUp; the tests compare it to 1 or 0.
     */
    private int rewards;

    @Before
    public void setUp() {
        // Cleared before the host is built so the manager and the SDK take this test's context.
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source reports 15000 ms of duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // the device's part: the video it decodes has a picture size
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // The shadow's private size fields are set by reflection, so each new player reports a
            // 640 by 360 video.
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAdManager.getInstance().setOnAddShownListener(() -> rewards++);
    }

    @After
    public void tearDown() {
        System.clearProperty("fandom.adserver");
        newProcess();
    }

    /** The manager and the zenlero SDK are one a process, holding the first context they get. */
    private static void newProcess() {
        // The static field names must match the classes' own, or setStaticField fails.
        ReflectionHelpers.setStaticField(VideoAdManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ZenleroSDK.class, "mZenleroSDK", null);
        ReflectionHelpers.setStaticField(__zenlero_sdk.class, "sInstance", null);
    }

    /**
     * The manager's start of BratanorAdActivity is only recorded, so its class is checked and the
     * intent replayed into a built activity.
     */
    private BratanorAdActivity showFanficAd() {
        VideoAdManager.getInstance().showFanficAd(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BratanorAdActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BratanorAdActivity.class, started).setup().get();
    }

    @Test
    public void bratanorAdPlaysThroughAndGivesTheReward() throws Exception {
        AdServer server = new AdServer(0);
        System.setProperty("fandom.adserver", server.hostPort());
        try {
            BratanorAdActivity screen = showFanficAd();
            // the skip button of the answer's extension comes up after its 5 s
            View skip = waitFor(() -> visibleOverlay(screen.getWindow().getDecorView()));
            assertEquals(30000, ((AdOverlayView) skip).config.action);
            waitFor(() -> rewards == 1);
            assertTrue(screen.isFinishing());
            String requests = server.requests.toString();
            // The log must hold a GET to /req with os, an sid ending in a digit from 1 to 4 and
            // ud, and the loop then needs one track GET for each playback event from impression to
            // complete.
            assertTrue(requests, requests.matches(".*GET /req\\?os=.*&sid=YOUR_BRATANOR_AD_SLOT_[1-4]&ud=USERDATA.*"));
            for (String e : new String[]{"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"})
                assertTrue(e, requests.contains("GET /track?e=" + e + "&"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withNoAdAtBratanorOrZenleroItFallsThroughToUnity() throws Exception {
        List<String> asked = new ArrayList<>();
        HttpServer noAds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noAds.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        noAds.start();
        System.setProperty("fandom.adserver", "127.0.0.1:" + noAds.getAddress().getPort());
        try {
            BratanorAdActivity screen = showFanficAd();
            // The exact toast text awaited once no server in the chain has a video.
            String noVideo = "지금은 광고를 볼 수 없습니다. 응원봉을 사용해주세요.";
            waitFor(() -> noVideo.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(screen.isFinishing());
            assertEquals(0, rewards);
            // The first request went to /req and a later one to the conad.fcgi path, so both
            // endpoints were asked before the chain gave up.
            assertTrue(asked.toString(), asked.get(0).equals("/req") && asked.toString().contains("/cgi-bin/conad.fcgi/"));
        } finally {
            noAds.stop(0);
        }
    }

    /**
     * Depth-first search for the first AdOverlayView that isShown, which needs it and every
     * ancestor visible; on a hit the child's subtree is searched again to return the found view.
     */
    private static View visibleOverlay(View v) {
        if (v instanceof AdOverlayView && v.isShown())
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (visibleOverlay(((ViewGroup) v).getChildAt(i)) != null)
                return visibleOverlay(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /**
     * Polls up to 400 rounds of a 100 ms looper idle plus a 20 ms real sleep, which gives about 40
     * s of looper time. A null or FALSE result keeps polling, any other value is returned, and
     * when the rounds run out it throws AssertionError.
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
        }
        throw new AssertionError("timed out");
    }
}
