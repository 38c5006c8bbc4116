/*
 * Runs the app under Robolectric against a local API server and prints what a user would see after
 * startup, asserting nothing. Before the class, the server starts on a free port and its URL goes
 * into the property named by InitUrlHelper; after the class, the server stops. start grants
 * permissions, reports storage as mounted and launches the splash activity. It answers the
 * splash's first-run dialog, waits for the splash to start the next activity, builds that activity
 * from the same intent and prints its tab titles and visible texts. texts and tabs walk the view
 * tree recursively.
 */
package io.bluemoon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashActivity;
import io.bluemoon.common.network.InitUrlHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import server.FandomServer;

/**
 * The start command (README, "Start"), not a test: its name keeps it out of the suite. It runs the
 * API server replacement on a free localhost port, points the app at it and does the host's part
 * under Robolectric: a device with storage that grants the permissions asked, starts the launcher
 * activity, answers the first-run permission notice as a user would, and hands the splash's next
 * screen its intent. Then it prints what that screen shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static FandomServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FandomServer.start(0);
        // Set before any activity is built, so the splash's requests reach this server.
        System.setProperty(InitUrlHelper.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("API server: " + server.url());
        // Granted up front so permission checks pass without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // getLatestDialog returns null when no dialog was shown, and isShowing skips one already
        // dismissed.
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            System.out.println("Permission notice: " + texts(notice.getWindow().getDecorView(), new StringBuilder()));
            notice.findViewById(R.id.butYes).performClick();
        }
        Intent next = null;
        // Polls for up to 500 rounds. Each round sleeps 10 ms of real time for worker threads and
        // advances the main looper by 50 ms. That allows at most about 5 s of real time and 25 s
        // of looper time.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash asked the server: " + server.requests);
        // The request log is printed first, so it is visible even when no next screen was started.
        if (next == null)
            throw new IllegalStateException("the splash screen started no screen");
        System.out.println("Next screen: " + next.getComponent().getClassName());
        // The class comes from the intent's component, and the intent itself is passed so the
        // activity sees its extras.
        @SuppressWarnings("unchecked")
        Activity main = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
        // Fifty more rounds, about 0.5 s of real time and 2.5 s of looper time, let the screen
        // load its data.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        StringBuilder tabs = new StringBuilder();
        tabs(main.getWindow().getDecorView(), tabs);
        System.out.println("Tabs: " + tabs);
        System.out.println("Texts: " + texts(main.getWindow().getDecorView(), new StringBuilder()));
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE)
            return out;
        // Non-empty texts are joined with " | " in tree order; buttons count too, since they are
        // TextViews.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static void tabs(View v, StringBuilder out) {
        // A TabLayout contributes only its tab titles and is not descended into.
        if (v instanceof TabLayout) {
            TabLayout layout = (TabLayout) v;
            for (int i = 0; i < layout.getTabCount(); i++)
                out.append(out.length() == 0 ? "" : " | ").append(layout.getTabAt(i).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                tabs(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
