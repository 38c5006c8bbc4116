/*
 * Checks the app's WebView screens (the market, the game page, the general web page and its
 * popup), each opened after setUp logs a user in. Every test reads the WebView through its
 * Robolectric shadow: the last loaded URL, the extra headers sent with it, the user agent, and the
 * JavaScript interface registered as "android". Bridge methods are invoked by reflection through
 * call, as the page would call them. Their effects are read from started intents, the shadow's
 * reload count and the activity's finishing state.
 */
package io.bluemoon.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.GameWebViewActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.market.MarketActivity;
import io.bluemoon.activity.setting.SettingActivity;
import io.bluemoon.db.dto.NoteDTO;

/** Web pages: each loads its address with the session, and its JavaScript bridge does its part. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        support.login("shopper");
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Calls a bridge method as the page's JavaScript does. */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        // Takes the first public method with the given name, whatever its parameters, and returns
        // its result. It also returns null when no method matches, so a null result alone does not
        // tell the two cases apart.
        for (Method m : bridge.getClass().getMethods())
            if (m.getName().equals(name)) {
                // A public method declared in a non-public class can only be invoked by reflection
                // once it is made accessible.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        return null;
    }

    @Test
    public void marketBridgeSendsNotesAndReloadsAfterLogin() throws Exception {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        ShadowWebView wv = shadowOf((WebView) market.findViewById(R.id.mainWebView));
        assertEquals("http://webshop.example/market/index.php", wv.getLastLoadedUrl());
        Object bridge = wv.getJavascriptInterface("android");

        call(bridge, "sendNote", 42L, "seller");
        ShadowActivity.IntentForResult note = shadowOf(market).getNextStartedActivityForResult();
        assertEquals(NoteActivity.class.getName(), note.intent.getComponent().getClassName());
        // sendNote(42L, "seller") must start NoteActivity for a result, with a NoteDTO whose
        // senderDBID is 42.
        assertEquals(42, ((NoteDTO) note.intent.getParcelableExtra("NoteDTO")).senderDBID);

        // The call runs on its own thread, as a page's bridge calls do, away from the main thread.
        Thread jsThread = new Thread(() -> {
            try {
                call(bridge, "launchLoginActivity");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        jsThread.start();
        jsThread.join();
        // The reload is posted to the main looper: no reload until that looper is drained, then
        // exactly one.
        assertEquals(0, wv.getReloadInvocations());
        shadowOf(market.getMainLooper()).idle();
        assertEquals(1, wv.getReloadInvocations());
        call(bridge, "closeWindow");
        assertTrue(market.isFinishing());
    }

    @Test
    public void gameBridgeGivesTheSessionOnlyToTheGamePages() throws Exception {
        String session = MainUserCtrl.getInstance().getSessionID();
        SettingActivity from = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The game page is started from another screen, so its intent is taken from that screen's
        // shadow.
        GameWebViewActivity.startActivityGameBio(from, true);
        GameWebViewActivity game = Robolectric.buildActivity(GameWebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        WebView view = (WebView) game.findViewById(R.id.webView);
        ShadowWebView wv = shadowOf(view);
        assertEquals(session, wv.getLastAdditionalHttpHeaders().get("sessionID"));
        // onPageStarted tells the client which page is current, and the bridge answers according
        // to that page.
        wv.getWebViewClient().onPageStarted(view, wv.getLastLoadedUrl(), null);
        Object bridge = wv.getJavascriptInterface("android");
        assertEquals(session, call(bridge, "getSessionID"));

        // a link to another site: its page gets neither the session nor the device id
        assertFalse(wv.getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/"));
        assertFalse(view.getSettings().getUserAgentString().contains("JSESSIONID"));
        // Once that site's page starts, both getSessionID and getDeviceID return null.
        wv.getWebViewClient().onPageStarted(view, "http://elsewhere.example/", null);
        assertNull(call(bridge, "getSessionID"));
        assertNull(call(bridge, "getDeviceID"));
    }

    @Test
    public void webViewSendsTheSessionOnlyToOwnPagesAndWebAppLinksOpenInThePopup() throws Exception {
        String session = MainUserCtrl.getInstance().getSessionID();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.butFandomSNS_Twitter).performClick();
        Intent page = shadowOf(setting).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webView);
        ShadowWebView wv = shadowOf(view);
        assertEquals("https://social.example/twitter", wv.getLastLoadedUrl());
        // This outside page gets neither a sessionID header nor JSESSIONID in its user agent.
        assertNull(wv.getLastAdditionalHttpHeaders().get("sessionID"));
        assertFalse(view.getSettings().getUserAgentString().contains("JSESSIONID"));

        // openInDefaultBrowser sends a web-app address to WebViewPopupActivity rather than to a
        // browser.
        new CommonWebViewBridge(web, (WebView) web.findViewById(R.id.webView)).openInDefaultBrowser("http://webapp.example/event/3");
        Intent popupIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(WebViewPopupActivity.class.getName(), popupIntent.getComponent().getClassName());
        WebViewPopupActivity popup = Robolectric.buildActivity(WebViewPopupActivity.class, popupIntent).setup().get();
        ShadowWebView popupView = shadowOf((WebView) popup.findViewById(R.id.webView));
        assertEquals("http://webapp.example/event/3", popupView.getLastLoadedUrl());
        // Inside the popup, the session goes out both as a header and through the bridge.
        assertEquals(session, popupView.getLastAdditionalHttpHeaders().get("sessionID"));
        CommonWebViewBridge popupBridge = (CommonWebViewBridge) popupView.getJavascriptInterface("android");
        assertEquals(session, popupBridge.getSessionID());
        // Any other address leaves as an ACTION_VIEW intent for an outside app.
        popupBridge.openInDefaultBrowser("https://elsewhere.example/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(popup).getNextStartedActivity().getAction());
    }
}
