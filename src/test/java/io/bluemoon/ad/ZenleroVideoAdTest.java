/*
 * Runs VideoAdManager.showZenleroAd end to end under Robolectric against a local AdServer. The
 * test repeats the request until the SDK starts its player activity, then builds that activity,
 * fires the surface creation that a display would trigger, and waits for the completion callback.
 * setUp starts the server and publishes its host:port through the fandom.adserver system property
 * before any SDK call; tearDown stops the server and clears the property. The result slot receives
 * whichever callback fires, and server.requests keeps every request in order for the final checks.
 */
package io.bluemoon.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

/** Rewarded video through the zenlero SDK, as VideoAdManager drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZenleroVideoAdTest {
    private AdServer server;
    private Application app;
    /**
     * A one-element array lets the anonymous callbacks store the outcome. It is reset to null
     * before each attempt, so a non-null value means a callback fired during that attempt.
     */
    private final ZenleroResult[] result = new ZenleroResult[1];

    @Before
    public void setUp() throws Exception {
        // Port 0 binds any free port, and hostPort() then reports the port actually bound.
        server = new AdServer(0);
        System.setProperty("fandom.adserver", server.hostPort());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every media source the shadow player opens reports a 10000 ms duration and no
        // preparation delay. Playback can therefore run to its end under the looper clock, even
        // though the served MP4 holds no tracks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fandom.adserver");
    }

    @Test
    public void adIsFetchedCachedShownAndRewarded() throws Exception {
        // The first request only starts the creative download, so it may end with no ad; once the
        // video is cached the ad is ready and its player screen opens.
        Intent shown = null;
        // There are at most three attempts, and the loop stops as soon as an activity start is
        // seen.
        for (int attempt = 0; attempt < 3 && shown == null; attempt++) {
            result[0] = null;
            VideoAdManager.getInstance().showZenleroAd(app, new VideoAdManager.OnZenleroVideoComplete() {
                @Override public void onComplete(ZenleroResult r) { result[0] = r; }
                @Override public void onFail(ZenleroResult r) { result[0] = r; }
            });
            // Each attempt gets up to 100 idle steps, which is 10 s of looper time. It stops early
            // on either a callback or a started activity.
            for (int i = 0; i < 100 && result[0] == null && shown == null; i++) {
                idle();
                shown = shadowOf(app).getNextStartedActivity();
            }
            // An attempt that ends in a callback instead of a screen must be NOAD; any other
            // result fails the test here.
            if (result[0] != null) assertEquals(ZenleroResult.NOAD, result[0]);
        }
        assertNotNull(shown);
        assertEquals(ZenleroActivity.class.getName(), shown.getComponent().getClassName());
        // The first recorded request must be the ad request. Both path segments carry the
        // placeholder id, the $ is followed by 36 hex or dash characters, and the query ends with
        // these exact sdk, ac and check values.
        assertTrue(server.requests.get(0), server.requests.get(0).matches(
                "GET /cgi-bin/conad\\.fcgi/YOUR_ZENLERO_ID/YOUR_ZENLERO_ID\\$[-0-9a-f]{36}\\?xml=vast&cat2=.*&sdk=1\\.1\\.5&ac=10&check=1"));

        // setup() takes the player activity through create, start and resume, so its views exist
        // for the surface search below.
        Activity screen = Robolectric.buildActivity(ZenleroActivity.class, shown).setup().get();
        // a second launch while the ad shows closes at once and leaves the first screen's player
        Robolectric.buildActivity(ZenleroActivity.class, shown).create().destroy();
        // Ten idle steps, 1 s of looper time, let work posted by both launches run before the
        // surface is raised.
        for (int i = 0; i < 10; i++) idle();
        // the display's part: the player's surface comes up
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceIn((ViewGroup) screen.findViewById(android.R.id.content))).getFakeSurfaceHolder();
        // Iterating over a copy keeps the loop valid if a callback adds or removes callbacks on
        // the holder.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        // Up to 300 steps give 30 s of looper time, which covers the 10 s duration the media
        // provider reports.
        for (int i = 0; i < 300 && result[0] == null; i++) idle();

        assertEquals(ZenleroResult.SUCCESS, result[0]);
        // On success the screen has finished itself; the callback alone does not pass the test.
        assertTrue(screen.isFinishing());
        String requests = server.requests.toString();
        // The skip button image and the start and complete tracking URLs taken from the VAST
        // answer must all have reached the server.
        assertTrue(requests, requests.contains("GET /button/5_skip.png") && requests.contains("GET /track?e=start&")
                && requests.contains("GET /track?e=complete&"));
    }

    /**
     * Advances the main looper clock by 100 ms, running any tasks that fall due. It then sleeps 20
     * ms of real time so download and HTTP threads can progress and post back.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /**
     * Depth-first search in child order that returns the first SurfaceView under group, or null
     * when there is none.
     */
    private static SurfaceView surfaceIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            SurfaceView found = v instanceof SurfaceView ? (SurfaceView) v : v instanceof ViewGroup ? surfaceIn((ViewGroup) v) : null;
            if (found != null) return found;
        }
        return null;
    }
}
