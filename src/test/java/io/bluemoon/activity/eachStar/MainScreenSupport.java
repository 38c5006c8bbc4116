package io.bluemoon.activity.eachStar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageButton;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import io.bluemoon.activities.SplashActivity;
import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.common.network.DownloadHtml;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.NativeAdInfo;
import server.FandomServer;

/**
 * For the main-screen tests: the server replacement on a free port, users signed up on it, posts
 * written through the app's own calls, and waiting while the app's threads answer.
 */
public class MainScreenSupport {
    public final FandomServer server;
    public final Context app = RuntimeEnvironment.getApplication();

    public MainScreenSupport() throws Exception {
        // Port 0 lets the system pick a free port.
        server = FandomServer.start(0);
        // The app reads its server address from this property. stop() clears it so it cannot leak
        // into later tests.
        System.setProperty(InitUrlHelper.SERVER_PROPERTY, server.url());
        // Set up after the property, so the app's Retrofit calls reach this server.
        RetrofitUtil.initializeRetrofit(app);
        // Kept by the app for the whole process: each test starts without the ads another loaded.
        NativeAdInfo.getInstance().getList().clear();
    }

    public void stop() {
        server.stop();
        System.clearProperty(InitUrlHelper.SERVER_PROPERTY);
    }

    /** Signs a new user up and the app in as that user. */
    public UserInfoDTO login(String name) throws Exception {
        UserInfoDTO user = signUp(name + "@mail.example", "pw", name);
        // Switches the app to this user. A later login replaces the earlier one.
        MainUserCtrl.getInstance().loginSuccess(app, user, false);
        return user;
    }

    /** Signs a new user up through the app's network code; the app stays logged in (or out) as it was. */
    public UserInfoDTO signUp(String email, String password, String name) throws Exception {
        UserInfoDTO dto = new UserInfoDTO();
        dto.name = name;
        dto.email = email;
        dto.password = password;
        UserInfoDTO user = new UserInfoDTO();
        // A blocking call through the app's own network code. Only the answer's userInfo object is
        // parsed.
        UserInfoDTO.parse(new JSONObject(DownloadHtml.get(app, InitUrlHelper.insertUserWith(dto), false)).getJSONObject("userInfo"), user);
        return user;
    }

    /** Writes a text post as the signed-in user, in the timeline's language. */
    public void post(String text) {
        MessageDTO dto = new MessageDTO();
        dto.artistID = 366928;
        dto.addContent(new ContentMentionedText(text));
        // Posts with the signed-in user's session in the timeline's current language. Change
        // languageCode first to write in another.
        DownloadHtml.post(app, InitUrlHelper.insertMessage(dto, Fm_HomePostList.languageCode, 0), true);
    }

    public EachStarActivity openMain(Intent intent) {
        // Static flag set as if the splash had run, because the main screen is built directly
        // here.
        SplashBaseActivity.isAppFromSplash = true;
        return Robolectric.buildActivity(EachStarActivity.class, intent).setup().get();
    }

    /** Starts the app as its launcher does, on a device that grants what it asks: the splash, then the main screen it opens. */
    public EachStarActivity start() throws Exception {
        return start(new Intent());
    }

    /** Starts the app with that intent (a deep link, say) as the splash's. */
    public EachStarActivity start(Intent launch) throws Exception {
        // Granted before the splash is built, so it goes straight on to the main screen.
        grantAll();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash moves on later, from the looper, so its next activity is waited for.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(EachStarActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EachStarActivity.class, next).setup().get();
    }

    /** A device that grants every permission the splash asks for, past its first-run notice, with storage mounted. */
    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        CommonUtil.setSharedPreferences(app, "FirstPermissionDialog", false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Taps the main screen's list icon in the toolbar, which opens the navigation grid. */
    public static GridView openGrid(EachStarActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is tapped, and the list icon is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        GridView grid = (GridView) main.findViewById(R.id.gvNav);
        assertTrue("the list icon opens the navigation grid", grid.isShown());
        return grid;
    }

    /** Opens the navigation grid, then taps its row of that name. */
    public static void openFromGrid(EachStarActivity main, int name) {
        GridView grid = openGrid(main);
        // Rows are matched by their localized name. If none matches, nothing is tapped and
        // startFromGrid fails on the null intent.
        for (int i = 0; i < grid.getCount(); i++)
            if (main.getString(name).equals(((NavGridRow) grid.getItemAtPosition(i)).name))
                grid.performItemClick(null, i, 0);
    }

    /** Taps the grid's row of that name and builds the activity it started, which must be the screen. */
    public static <T extends Activity> ActivityController<T> startFromGrid(EachStarActivity main, int name, Class<T> screen) {
        openFromGrid(main, name);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started);
    }

    /** Runs the main looper until the check gives something other than null or false. */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        // Gives up after 10 seconds of real time. Each round moves the main looper's clock 50 ms
        // ahead, then sleeps 10 ms so background threads can answer.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = check.call();
            // Any other value ends the wait, and an exception from the check ends it at once.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
        }
        throw new AssertionError("timed out");
    }
}
