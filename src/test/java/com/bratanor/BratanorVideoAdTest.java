/*
 * Drives the video ad view under Robolectric against a local ad server created per test. The
 * server's host and port are handed over through the fandom.adserver property, and tearDown clears
 * it. load builds a fresh ad view inside the activity and calls initAd with a config string. It
 * then pumps the main looper until the Recorder sees a load or an error, or until ten real seconds
 * pass. The tests check the request line, the error text for each kind of failed answer, how
 * ExtensionInfoParser maps overlay XML to AdConfig fields, the countdown text, and a pause during
 * preparation.
 */
package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.bratanor.http.parser.ExtensionInfoParser;
import com.bratanor.objects.AdConfig;
import com.bratanor.objects.AdOverlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import adserver.AdServer;

/** The VAST video ad player: its request to the ad server and what it makes of the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BratanorVideoAdTest {
    private AdServer server;
    private Activity activity;
    private BratanorVideoAd ad;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(0);
        // Set before any ad is created in a test.
        System.setProperty("fandom.adserver", server.hostPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the server and clears the property, so the next test starts with its own server.
        server.stop();
        System.clearProperty("fandom.adserver");
    }

    @Test
    public void adLoadsFromTheAdServer() throws Exception {
        Recorder r = load("{adslotid: slot7, userdata: fan, videotimeout: 10000}");
        assertNull(r.error);
        // the session key is the one the server put into the impression URL
        assertEquals("s1", r.loaded);
        String request = server.requests.get(0);
        // The request line is passed as the failure message. adslotid and userdata appear as sid
        // and ud, and the line must end with the fixed bratanor parameter.
        assertTrue(request, request.startsWith("GET /req?os=") && request.contains("&sid=slot7&ud=fan") && request.endsWith("&bratanor=A01"));
    }

    @Test
    public void answersWithoutAnAdAreReportedAsErrors() throws Exception {
        // Each handler serves one kind of answer that carries no ad: an empty 204, a VAST with Ad
        // id -1, and XML that ends mid-document. The config's path key picks which one the ad
        // requests.
        server.handle("/noad", ex -> AdServer.reply(ex, 204, "text/xml", new byte[0]));
        server.handle("/none", ex -> AdServer.reply(ex, 200, "text/xml", "<VAST><Ad id=\"-1\"/></VAST>".getBytes("UTF-8")));
        server.handle("/broken", ex -> AdServer.reply(ex, 200, "text/xml", "<VAST><Ad id=\"5\"><InLine>".getBytes("UTF-8")));
        // The empty answer and the Ad id -1 answer give the same error text, and the truncated XML
        // gives a different one.
        assertEquals("광고 없음", load("{adslotid: s, path: noad}").error);
        assertEquals("광고 없음", load("{adslotid: s, path: none}").error);
        assertEquals("광고 수신 오류", load("{adslotid: s, path: broken}").error);
        // A config without adslotid ends in the adslotid error.
        assertEquals("adslotid 오류", load("{userdata: u}").error);
    }

    @Test
    public void extensionAttributesReachTheOverlayFields() throws Exception {
        String xml = "<Extensions><Extension type=\"button\" action=\"skipwait\" viewstart=\"00:00:05\" viewend=\"00:00:09\">"
                + "<Background color=\"#000000\" edgecolor=\"#FFFFFF\" edgesize=\"2\" radius=\"4\" right=\"8\" bottom=\"10%\"/>"
                + "<Text color=\"#FF0000\" size=\"14\" font=\"serif\" style=\"bold\" format=\"ss\" counter=\"down\" left=\"3\">15</Text>"
                + "</Extension><Extension action=\"landing\"><Image width=\"50%\">http://img</Image><ClickThrough>http://land</ClickThrough></Extension>"
                + "<Extension action=\"call\"><Text>no color</Text><Image/></Extension></Extensions>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // Only the Extensions node list matters here; the other two arguments are null.
        ExtensionInfoParser parser = new ExtensionInfoParser(doc.getElementsByTagName("Extensions"), null, null);

        // the third extension has an empty Image and is dropped
        assertEquals(2, parser.getExtensionInfo().size());
        AdConfig timer = parser.getExtensionInfo().get(0);
        // These codes are what the parser makes of action "skipwait" and type "button"; landing's
        // 20000 and 200 below come from action "landing".
        assertEquals(40000, timer.action);
        assertEquals(1000, timer.type);
        assertEquals(100, timer.viewType);
        assertEquals("00:00:05", timer.startOffset);
        assertEquals("00:00:09", timer.endOffset);
        // Background's edgecolor, edgesize, radius and bottom fill borderColor, borderWidth,
        // cornerRadius and marginBottom. marginLeft stays "" because this Background sets right
        // but not left.
        assertEquals("#FFFFFF", timer.borderColor);
        assertEquals("2", timer.borderWidth);
        assertEquals("4", timer.cornerRadius);
        assertEquals("10%", timer.marginBottom);
        assertEquals("", timer.marginLeft);
        AdConfig.TextInfo text = timer.elements.get(0);
        // Joins all eight Text values with spaces, so one comparison shows every field that
        // differs.
        assertEquals("15 #FF0000 14 serif bold ss down 3", text.text + " " + text.textColor + " " + text.fontSize + " " + text.fontFamily
                + " " + text.fontStyle + " " + text.timerFormat + " " + text.timerDirection + " " + text.marginLeft);
        AdConfig landing = parser.getExtensionInfo().get(1);
        assertEquals(20000, landing.action);
        assertEquals(200, landing.viewType);
        assertEquals("http://img 50% http://land", landing.imageUrl + " " + landing.width + " " + landing.clickThroughUrl);
        // None of these extensions sets a skip show time, so the parser reports -1.
        assertEquals(-1, parser.getSkipShowTime());
    }

    @Test
    public void timerTextFollowsPlaybackWhenAnEarlierTextIsDropped() throws Exception {
        // the first Text has no color, so its view is not built and the timer is the only text view
        String xml = "<Extensions><Extension type=\"button\" action=\"skipwait\" viewstart=\"00:00:01\">"
                + "<Text>Skip in</Text><Text color=\"#FFFFFF\" format=\"ss\" counter=\"down\">15</Text></Extension></Extensions>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        AdOverlayView timer = new AdOverlayView(activity);
        // The video is configured as 15000 ms long. At 5000 ms into playback, a countdown in "ss"
        // format shows (15000 - 5000) / 1000 = "10".
        timer.configure(new ExtensionInfoParser(doc.getElementsByTagName("Extensions"), null, null).getExtensionInfo().get(0), null, 15000);
        timer.updateProgress(5000);
        // Only one child exists because the colorless Text got no view; the timer text is child 0.
        assertEquals(1, timer.getChildCount());
        assertEquals("10", ((TextView) timer.getChildAt(0)).getText().toString());
    }

    @Test
    public void adPausedWhilePreparingIsPreparedAgainOnResume() throws Exception {
        // a 15 s video of 320x240 that takes half a second to prepare
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 500));
        // Sets width and height on each shadow player as it is created, since MediaInfo carries
        // only duration and preparation delay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
        Recorder r = load("{adslotid: slot7, videotimeout: 5000}");
        // Pauses and resumes straight after starting, well inside the 500 ms preparation, so the
        // video can only start if resume prepares it again.
        ad.startAd();
        ad.onPause();
        ad.onResume();
        // Advances the looper clock 100 ms at a time and sleeps 10 ms of real time, until the
        // video starts, an error arrives or five real seconds pass.
        for (long end = System.currentTimeMillis() + 5000; !r.started && r.error == null && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertNull(r.error);
        assertTrue(r.started);
    }

    private Recorder load(String json) throws InterruptedException {
        // Replaces the ad field each time, so startAd, onPause and onResume act on the ad loaded
        // last.
        ad = new BratanorVideoAd(activity);
        activity.setContentView(ad);
        Recorder r = new Recorder();
        ad.initAd(json, r);
        long end = System.currentTimeMillis() + 10000;
        // Returns even when neither callback came before the deadline; the caller's asserts then
        // report the failure.
        while (r.loaded == null && r.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The real sleep gives the request on other threads time to run between looper steps.
            Thread.sleep(10);
        }
        return r;
    }

    /**
     * Keeps the last session key, the last error text and whether the video started; all other
     * callbacks do nothing.
     */
    private static class Recorder implements BratanorVideoAd.BratanorVideoAdListener {
        String loaded, error;
        boolean started;

        @Override public void onAdLoaded(String sessionKey) { loaded = sessionKey; }
        @Override public void onAdError(String errMessage, String sessionKey) { error = errMessage; }
        @Override public void onAdVideoStarted(String s) { started = true; }
        @Override public void onAdVideoFirstQuartile(String s) { }
        @Override public void onAdVideoMidpoint(String s) { }
        @Override public void onAdVideoThirdQuartile(String s) { }
        @Override public void onAdVideoComplete(String s) { }
        @Override public void onAdVideoProgress(String s) { }
        @Override public void onAdClickThru(String s, String s1) { }
        @Override public void onAdSkippableStateChange(String s) { }
        @Override public void onAdSkiped(String s) { }
        @Override public void onAdStoped(String s) { }
    }
}
