/*
 * Tests the exit path of the top main screen. exit opens EachStarActivity with isTop, idles for a
 * second and presses back twice; the first press alone must not finish. With no ad loaded, the
 * second press finishes; with the LoadedCloseAd shadow the second press shows the ad, and only the
 * listener's right-click finishes. shown is static, so setUp clears it before each test.
 */
package io.bluemoon.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.time.Duration;

/** The exit ad: back twice on the top main screen shows the loaded ad, or just quits when none loaded. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        // Cleared before each test because a shadow from an earlier test would otherwise still be
        // found.
        LoadedCloseAd.shown = null;
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private EachStarActivity exit() {
        EachStarActivity main = support.openMain(new Intent().putExtra("isTop", true));
        // Runs one second of posted main-looper work so the screen settles before the back
        // presses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onBackPressed();
        // The first back press alone must leave the activity running.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        return main;
    }

    @Test
    public void withNoAdLoadedBackQuits() {
        EachStarActivity main = exit();
        assertTrue(main.isFinishing());
        // lets the double-back window close again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    @Config(shadows = LoadedCloseAd.class)
    public void aLoadedAdIsShownAndItsCloseButtonQuits() {
        EachStarActivity main = exit();
        assertNotNull(LoadedCloseAd.shown);
        assertFalse(main.isFinishing());
        // Calls the listener the app registered, passing the real CaulyCloseAd, as the ad's right
        // button would.
        LoadedCloseAd.shown.listener.onRightClicked(LoadedCloseAd.shown.real);
        assertTrue(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The close-ad stand-in as a network that has an ad: the request loads it and show opens it. */
    @Implements(CaulyCloseAd.class)
    public static class LoadedCloseAd {
        /**
         * Static so the test can reach the instance the app showed; set only by show.
         */
        static LoadedCloseAd shown;
        /**
         * Robolectric injects the real CaulyCloseAd this shadow belongs to; it is passed back to
         * the listener.
         */
        @RealObject CaulyCloseAd real;
        CaulyCloseAdListener listener;

        /**
         * An empty request together with isModuleLoaded answering true means the ad counts as
         * loaded without any network call.
         */
        @Implementation
        protected void request(Activity activity) {
        }

        @Implementation
        protected void setCloseAdListener(CaulyCloseAdListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected boolean isModuleLoaded() {
            return true;
        }

        @Implementation
        protected void show(Activity activity) {
            shown = this;
        }
    }
}
