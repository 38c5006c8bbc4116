/*
 * Covers SplashActivity from launch to the main screen. One test checks the main screen it leads
 * to: five tabs, the timeline, schedule, fanzil and board titles at positions 1 to 4, and the main
 * step fragment as the current one. Another sends an image share intent that the package manager
 * resolves to the splash, then runs the main looper one task at a time until the splash starts its
 * next screen. That screen must start the write screen with the image and must have shown the
 * logging-in toast. The last test refuses permissions: refusing only the camera still goes on to
 * the main screen, while refusing storage shows a notice whose yes button asks for all three
 * again.
 */
package io.bluemoon.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static io.bluemoon.activity.eachStar.MainScreenSupport.grantAll;
import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.daltator.fandomMainLibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.write.AddMessageActivity;

/**
 * The start: splash goes through its steps and hands over to the main screen with its five tabs;
 * an item shared from another app opens the write screen; refused permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        // Unlike the other screen tests, isAppFromSplash is not set here, because these tests go
        // through the splash itself.
        support = new MainScreenSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void startOpensMainScreenWithFiveTabs() throws Exception {
        // start() checks that the splash opens the main screen.
        EachStarActivity main = support.start();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Tab 0's title is not checked; only tabs 1 to 4 are compared with their string resources.
        assertEquals(main.getString(R.string.timeline), tabs.getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.tab_schedule), tabs.getTabAt(2).getText().toString());
        assertEquals(main.getString(R.string.tab_fanzil), tabs.getTabAt(3).getText().toString());
        assertEquals(main.getString(R.string.tab_board), tabs.getTabAt(4).getText().toString());
        assertEquals(main.fm_EachStarMain, main.getCurrMainStepFragment());
    }

    @Test
    public void sharedItemOpensTheWriteScreenOnceTheAutoLoginHasEnded() throws Exception {
        Application app = (Application) support.app;
        // All permissions are granted first, so this test follows only the share path.
        grantAll();
        support.login("sharer");
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://link.example/a");
        // Plain text shares are also routed to the splash by the manifest's intent filters.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(text, 0).activityInfo.name);
        Uri image = Uri.parse("content://photos.example/1");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        // The image share is made explicit for whichever activity the package manager resolves, as
        // the system would do when delivering it.
        send.setClassName(app, app.getPackageManager().resolveActivity(send, 0).activityInfo.name);

        // Created only, and its tasks run one at a time: the main screen opens while the auto-login is under way.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, send).create().get();
        Intent next = null;
        // Runs for up to 10 seconds. Each pass runs one queued main-looper task, or sleeps 5 ms if
        // nothing is queued, and then checks whether the splash has started its next screen; if
        // time runs out, next stays null.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; next = shadowOf(splash).getNextStartedActivity()) {
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(5);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The intent the splash started still carries the shared image, which the main screen must
        // hand on to the write screen.
        final EachStarActivity main = support.openMain(next);
        Intent write = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.loging)));
        assertEquals(AddMessageActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(image, write.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void refusingTheCameraAloneStartsAndRefusingStorageAsksAgain() throws Exception {
        Application app = (Application) support.app;
        grantAll();
        // Only the camera is missing; refusing whatever the splash asks for must still lead to the
        // main screen.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        refuseAll(splash);
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(EachStarActivity.class.getName(), next.getComponent().getClassName());

        // The camera stays denied from above, so now storage read, storage write and camera are
        // all missing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        refuseAll(again);
        // Refusing storage shows a notice instead of starting the main screen; its yes button asks
        // again for all three, in the order checked below.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.butYes).performClick();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, shadowOf(again).getLastRequestedPermission().requestedPermissions);
    }

    /** The user refuses, on the system's permission screen, every permission the splash asks for. */
    private static void refuseAll(SplashActivity splash) {
        // Drains any activity already started, so that later getNextStartedActivity calls see only
        // what follows the refusal.
        shadowOf(splash).getNextStartedActivity();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // One PERMISSION_DENIED for each permission that was asked for, in the same order, as the
        // system reports results.
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Called directly with the splash's own request code, because no real permission screen is
        // shown.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        // Runs the work the result posts, such as showing the notice or starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
