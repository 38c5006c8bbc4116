/*
 * Tests the remonsdk AdView and AdInterstitial against the local AdServer, which builds each
 * answer from the request so that the SDK's request, parse, display and click code all run. setUp
 * starts the server and sets the fandom.adserver property; tearDown removes both. Listener
 * callbacks append strings to the events list. waitFor polls the main looper until a given string
 * appears, because the HTTP work runs on other threads. One test bypasses the network and feeds
 * XML straight into NetworkHandler to map each result code to an error.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADState;
import kr.co.priretec.remonsdk.common.AdConstant.ADType;
import kr.co.priretec.remonsdk.common.InterstitialObject;

/** remonsdk: banner and interstitial from the ad-server stand-in (request, parse, show, click/close); the answer's result codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdViewTest {

	private AdServer server;
	private Application app;
	/**
	 * Filled by the listener callbacks in firing order; tests match single entries, count repeats,
	 * or compare the whole list as text.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = new AdServer(0);
		System.setProperty("fandom.adserver", server.hostPort());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE);
	}

	@After
	public void tearDown() {
		System.clearProperty("fandom.adserver");
		server.stop();
	}

	private AdListener listener() {
		AdListener l = new AdListener();
		l.OnAdLoadedListener = () -> events.add("loaded");
		l.OnAdFailedListener = (code, msg) -> events.add("failed " + code);
		l.OnAdClickedListener = () -> events.add("clicked");
		return l;
	}

	/**
	 * The loop runs until the event is recorded or the uptime clock has moved 10000 ms past the
	 * start. Each pass runs the main looper's pending tasks and then sleeps 20 ms so that network
	 * threads can post their results. The failure message lists the events seen so far.
	 */
	private void waitFor(String event) throws InterruptedException {
		long end = SystemClock.uptimeMillis() + 10000;
		while (!events.contains(event) && SystemClock.uptimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(events + " lacks " + event, events.contains(event));
	}

	@Test
	public void bannerIsRequestedParsedShownAndClicked() throws Exception {
		AdView view = new AdView(app);
		view.setcId("client7");
		view.setAdListener(listener());
		view.requestAd();
		waitFor("loaded");

		String request = server.requests.get(0);
		// The request path must be followed by the package name and then the cid given to setcId,
		// in that order.
		assertTrue(request, request.startsWith("GET /rsense/rsense_remon_ad_xml.rc?&pkgname=" + app.getPackageName() + "&cid=client7"));
		// The targeting fields are sent with their default values, followed by the uuid parameter.
		assertTrue(request, request.contains("&terms=N&city=0&region=0&age=0&gender=0&uuid="));
		assertEquals(ADState.AdLoaded, view.getState());
		// The banner is the first child of outerLayout, with the downloaded image set as its
		// background. A width of 320 matches the PNG that the /banner/ handler draws.
		BitmapDrawable shown = (BitmapDrawable) view.outerLayout.getChildAt(0).getBackground();
		assertEquals(320, shown.getBitmap().getWidth());

		// The click must both report "clicked" and open the ad's link, a /landing URL on this
		// server, with ACTION_VIEW.
		view.outerLayout.getChildAt(0).performClick();
		assertTrue(events.contains("clicked"));
		Intent landing = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertTrue(landing.getDataString(), landing.getDataString().startsWith("http://" + server.hostPort() + "/landing?ad="));
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void bannerTakesItsSizeOnALowDensityScreen() throws Exception {
		AdView view = new AdView(app);
		view.setcId("client6");
		view.setAdListener(listener());
		view.requestAd();
		waitFor("loaded");

		// 320x50 at density 0.75, shown 1.5 times as large on such screens
		assertEquals(56, view.adContainer.getLayoutParams().height);
		ViewGroup.LayoutParams shown = view.outerLayout.getChildAt(0).getLayoutParams();
		// Worked through: 320 × 0.75 × 1.5 = 360, and 50 × 0.75 × 1.5 = 56.25, which becomes 56
		// for both the container and the banner.
		assertEquals(360, shown.width);
		assertEquals(56, shown.height);
	}

	@Test
	public void bannerRefreshesEveryIntervalExceptWhilePaused() throws Exception {
		AdView view = new AdView(app);
		view.setcId("client9");
		// A 30-second interval, which the test passes by advancing the looper clock instead of
		// waiting.
		view.setRefreshInterval(30);
		view.setAdListener(listener());
		view.requestAd();
		waitFor("loaded");
		// Exactly one load before the pause, so the later counts measure refreshes only.
		assertEquals(1, Collections.frequency(events, "loaded"));

		view.onPause();
		// 60 s of looper time covers two intervals while paused, yet only the first request for
		// this cid may reach the server.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// Extra idle passes with real sleeps give any refresh that did start time to arrive before
		// requests are counted.
		for (int i = 0; i < 25; i++, Thread.sleep(20)) ShadowLooper.idleMainLooper();
		assertEquals(1, server.requests.stream().filter(r -> r.contains("cid=client9")).count());
		view.onResume();
		// After resuming, 31 s crosses one interval, so exactly one more request and one more load
		// are expected.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		for (long end = SystemClock.uptimeMillis() + 10000; Collections.frequency(events, "loaded") < 2 && SystemClock.uptimeMillis() < end; Thread.sleep(20))
			ShadowLooper.idleMainLooper();
		assertEquals(2, server.requests.stream().filter(r -> r.contains("cid=client9")).count());
		assertEquals(2, Collections.frequency(events, "loaded"));
	}

	private void answer(AdView view, String xml) {
		// Delivers xml directly to a new NetworkHandler as a message with what 2 and the text as
		// obj, with no HTTP involved.
		Message m = Message.obtain(null, 2, xml);
		new NetworkHandler(view).handleMessage(m);
	}

	@Test
	public void resultCodesOfTheAnswerBecomeErrors() {
		AdView view = new AdView(app);
		view.setAdListener(listener());
		// No cid is set, so requestAd reports INVALID_CLIENT_ID at once. Removing that entry means
		// the answers below are compared against an empty list.
		view.requestAd();
		assertEquals("failed " + ADErrorCode.INVALID_CLIENT_ID, events.remove(0));

		// Each answer adds one failure, in this order: result 0 gives NO_AD, 1 gives
		// INVALID_CLIENT_ID, 2 gives the package-name error, and 4 gives the SDK-version error.
		// The unlisted code 9 gives CONNECTION_ERROR, and 200 without an image_url gives NO_AD. An
		// empty ads element and non-XML text both give LOAD_AD_ERROR.
		answer(view, "<ads><ad><result>0</result></ad></ads>");
		answer(view, "<ads><ad><result>1</result></ad></ads>");
		answer(view, "<ads><ad><result>2</result></ad></ads>");
		answer(view, "<ads><ad><result>4</result></ad></ads>");
		answer(view, "<ads><ad><result>9</result></ad></ads>");
		answer(view, "<ads><ad><result>200</result><image_size>320x50</image_size></ad></ads>");
		answer(view, "<ads></ads>");
		answer(view, "not xml");
		assertEquals("[failed " + ADErrorCode.NO_AD + ", failed " + ADErrorCode.INVALID_CLIENT_ID
				+ ", failed " + ADErrorCode.INVALID_CLIENT_ID_OR_PACKAGENAME
				+ ", failed " + ADErrorCode.INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION
				+ ", failed " + ADErrorCode.CONNECTION_ERROR + ", failed " + ADErrorCode.NO_AD
				+ ", failed " + ADErrorCode.LOAD_AD_ERROR + ", failed " + ADErrorCode.LOAD_AD_ERROR + "]", events.toString());

		// A 300x250 image size selects ADType.RECTANGLE. A link of type tel sets telLink and keeps
		// the number as linkAdTel.
		answer(view, "<ads><ad><result>200</result><image_url>http://" + server.hostPort() + "/banner/a.png</image_url><image_size>300x250</image_size>"
				+ "<link type=\"tel\">0212345678</link></ad></ads>");
		assertTrue(view.telLink);
		assertEquals("0212345678", view.linkAdTel);
		assertEquals(ADType.RECTANGLE, view.adType);
	}

	@Test
	public void interstitialOpensAdActivityThatShowsAndCloses() throws Exception {
		// A set-up host activity is needed because the interstitial starts AdActivity from it, and
		// the test reads that start from the host's shadow.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdInterstitial interstitial = new AdInterstitial(host, listener());
		interstitial.setcId("client8");
		interstitial.requestAd();
		Intent started = null;
		for (long end = SystemClock.uptimeMillis() + 10000; started == null && SystemClock.uptimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			started = shadowOf(host).getNextStartedActivity();
		}
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		// The ad reaches AdActivity as a serializable extra named AdInterstitialObject, and its
		// link is this server's landing URL.
		InterstitialObject io = (InterstitialObject) started.getSerializableExtra("AdInterstitialObject");
		assertTrue(io.getLink(), io.getLink().contains("/landing?ad="));

		// By the end of setup() the listener must already have reported "loaded".
		AdActivity ad = Robolectric.buildActivity(AdActivity.class, started).setup().get();
		assertTrue(events.contains("loaded"));
		ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		// The close control sits at this position in the layout: the first child of the second
		// child of the content root.
		View close = ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		assertNotNull(close.getBackground());
		assertFalse(ad.isFinishing());
		// Clicking close must finish AdActivity, which was not finishing before the click.
		close.performClick();
		assertTrue(ad.isFinishing());
	}
}
