/*
 * Robolectric tests of the banner AdView against a local ad server that each test starts on a free
 * port. start builds a view whose listener records each callback as text in events. waitForEvents
 * polls the main looper until the expected count arrives or 10 s pass. served searches the log of
 * requests the server received. The tests cover the full path of configuration, banner, impression
 * and click, showing without Wi-Fi, and how package targeting answers and a failed fill change
 * later requests.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.dorretec.android.listner.AdListner;
import com.dorretec.android.share.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

/** com.dorretec banner: configuration, package targets and banner from the ad-server stand-in, shown and clicked; its failure rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdViewTest {

	private AdServer server;
	private Application app;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = new AdServer(0);
		// The server address goes into a system property before any view starts and is cleared in
		// tearDown.
		System.setProperty("fandom.adserver", server.hostPort());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty("fandom.adserver");
		server.stop();
	}

	private AdView start(String section) {
		AdView view = new AdView(app, 1, 0, 1);
		view.setAdViewCode("pub1", "media1", section);
		view.setAdListner(new AdListner() {
			public void onFailedToReceive(View v, int errCode) {
				events.add("failed " + errCode);
			}

			public void onChargeableBannerType(View v, boolean chargeable) {
				events.add("ready");
			}
		});
		view.StartService();
		return view;
	}

	private void waitForEvents(int count) throws InterruptedException {
		// The main looper does not run by itself here. Idling it each round lets callbacks posted
		// from worker threads reach the listener. The assert, which prints the events seen, fails
		// when fewer arrive, and also when more arrive than expected.
		for (long end = SystemClock.uptimeMillis() + 10000; events.size() < count && SystemClock.uptimeMillis() < end; Thread.sleep(20))
			ShadowLooper.idleMainLooper();
		assertEquals(events.toString(), count, events.size());
	}

	private boolean served(String prefix) {
		return served(prefix, 0);
	}

	private boolean served(String prefix, int from) {
		// A snapshot is iterated, so requests added meanwhile do not disturb the loop.
		List<String> all = new ArrayList<String>(server.requests);
		// Only entries from index from onward count; each must begin with "GET " and the path
		// prefix.
		for (String r : all.subList(from, all.size())) if (r.startsWith("GET " + prefix)) return true;
		return false;
	}

	@Test
	public void bannerIsConfiguredRequestedShownAndClicked() throws Exception {
		AdView view = start("sec1");
		waitForEvents(1);
		assertEquals("ready", events.get(0));
		// All four calls are expected from one start; on failure the whole request log is printed.
		assertTrue(server.requests.toString(), served("/init_info.") && served("/pkg_ag_list.") && served("/sdk.") && served("/banner/"));
		// The stored key is ad_group_no followed by the publisher, media and section codes.
		assertEquals("1", Track.getInstance().getPreferences(app, "ad_group_no" + "pub1" + "media1" + "sec1"));
		ImageView image = (ImageView) view.getChildAt(0);
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Impression and click reports arrive without a callback, so these loops poll the request
		// log for up to 5 s.
		for (long end = SystemClock.uptimeMillis() + 5000; !served("/track?e=impression") && SystemClock.uptimeMillis() < end; ) Thread.sleep(20);
		assertTrue(served("/track?e=impression"));

		view.performClick();
		// The click must start an activity whose data is a landing URL on the local server.
		Intent landing = shadowOf(app).getNextStartedActivity();
		assertNotNull(landing);
		assertTrue(landing.getDataString(), landing.getDataString().startsWith("http://" + server.hostPort() + "/landing?ad="));
		for (long end = SystemClock.uptimeMillis() + 5000; !served("/track?e=click") && SystemClock.uptimeMillis() < end; ) Thread.sleep(20);
		assertTrue(served("/track?e=click"));
		view.StopService();
	}

	@Test
	public void bannerIsShownOnADeviceWithoutWifi() throws Exception {
		// Removing the Wi-Fi network info simulates a device without Wi-Fi; the banner must still
		// arrive.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		AdView view = start("sec3");
		waitForEvents(1);
		assertEquals("ready", events.get(0));
		view.StopService();
	}

	private void answer(String path, String json) {
		// Replaces the server's answer for one path in this test.
		server.handle(path, ex -> AdServer.reply(ex, 200, "application/json", json.getBytes("UTF-8")));
	}

	@Test
	public void packageTargetsBillingAndIntervalRules() throws Exception {
		String own = app.getPackageName();
		answer("/init_info.m", "{\"result_code\":\"0\",\"pkg_target_use\":\"1\",\"pkg_target_period\":\"60\",\"conf_period\":\"10\",\"ab_interval\":\"60\"}");
		// Of the four groups, 2 targets only this app and 3 adds a missing package. 4 lists this
		// app in its filter list, and 5 lists the missing package and this app with and_yn N. Only
		// 2 and 5 are expected to be stored.
		answer("/pkg_ag_list.m", "{\"result_code\":\"0\",\"list\":["
				+ "{\"ad_group_no\":\"2\",\"pkg_target\":\"1\",\"pkg_target_list\":\"" + own + "\"},"
				+ "{\"ad_group_no\":\"3\",\"pkg_target\":\"1\",\"pkg_target_list\":\"" + own + "^no.such.pkg\"},"
				+ "{\"ad_group_no\":\"4\",\"pkg_target\":\"0\",\"pkg_filter\":\"1\",\"pkg_filter_list\":\"no.such.pkg^" + own + "\"},"
				+ "{\"ad_group_no\":\"5\",\"pkg_target\":\"1\",\"pkg_target_list\":\"no.such.pkg^" + own + "\",\"and_yn\":\"N\"}]}");
		// With this answer, the first start must report failure code 2.
		answer("/sdk.m", "{\"result_code\":\"2\",\"list\":[]}");

		start("sec2");
		waitForEvents(1);
		assertEquals("failed 2", events.get(0));
		assertEquals("2^5", Track.getInstance().getPreferences(app, "ad_group_no" + "pub1" + "media1" + "sec2"));

		// A second start in the same section must fail with code 1 and send no new /sdk. request.
		int before = server.requests.size();
		start("sec2");
		waitForEvents(2);
		assertEquals("failed 1", events.get(1));
		assertFalse(server.requests.subList(before, server.requests.size()).toString(), served("/sdk.", before));
	}
}
