package io.bluemoon.activity.eachStar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.daltator.activity.login.MainUserCtrl;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.common.network.DownloadHtml;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.UserInfoDTO;
import server.FandomServer;

/**
 * For the main-screen tests: the server replacement on a free port, users signed up on it, posts
 * written through the app's own calls, and waiting while the app's threads answer.
 */
public class MainScreenSupport {
    public final FandomServer server;
    public final Context app = RuntimeEnvironment.getApplication();

    public MainScreenSupport() throws Exception {
        server = FandomServer.start(0);
        System.setProperty(InitUrlHelper.SERVER_PROPERTY, server.url());
    }

    public void stop() {
        server.stop();
        System.clearProperty(InitUrlHelper.SERVER_PROPERTY);
    }

    /** Signs a new user up and the app in as that user. */
    public UserInfoDTO login(String name) throws Exception {
        UserInfoDTO dto = new UserInfoDTO();
        dto.name = name;
        dto.email = name + "@mail.example";
        dto.password = "pw";
        UserInfoDTO user = new UserInfoDTO();
        UserInfoDTO.parse(new JSONObject(DownloadHtml.get(app, InitUrlHelper.insertUserWith(dto), false)).getJSONObject("userInfo"), user);
        MainUserCtrl.getInstance().loginSuccess(app, user, false);
        return user;
    }

    /** Writes a text post as the signed-in user, in the timeline's language. */
    public void post(String text) {
        MessageDTO dto = new MessageDTO();
        dto.artistID = 366928;
        dto.addContent(new ContentMentionedText(text));
        DownloadHtml.post(app, InitUrlHelper.insertMessage(dto, Fm_HomePostList.languageCode, 0), true);
    }

    public EachStarActivity openMain(Intent intent) {
        SplashBaseActivity.isAppFromSplash = true;
        return Robolectric.buildActivity(EachStarActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the check gives something other than null or false. */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
        }
        throw new AssertionError("timed out");
    }
}
