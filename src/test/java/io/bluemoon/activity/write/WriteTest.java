/*
 * Drives the write screens against the in-process server, with writer logged in by setUp. open
 * builds an activity through setup and visible. text forces a layout of the items RecyclerView and
 * returns the first child's etContent. commit clicks the commit button, waits for the screen to
 * finish, checks RESULT_OK and reads back the content of the first stored message. The tests cover
 * a plain post, an empty one refused with a toast, a picked image, a camera shot that outlives the
 * picker's recreation, a shared link whose title is read from a local HttpServer, and the edit of
 * an existing post.
 */
package io.bluemoon.activity.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.daltator.fandomMainLibrary.R;
import com.sun.net.httpserver.HttpServer;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.write.pictureselect.PictureSelectActivity;
import io.bluemoon.common.network.DownloadHtml;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.MessageDTO;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Writing a post: text, an uploaded image, a shared link, an empty one refused; and editing one. */
@RunWith(RobolectricTestRunner.class)
public class WriteTest {
    private MainScreenSupport s;

    @Before
    public void setUp() throws Exception {
        s = new MainScreenSupport();
        s.login("writer");
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass replaces any component on the intent, so callers pass an intent carrying only
        // extras.
        return Robolectric.buildActivity(cls, intent.setClass(s.app, cls)).setup().visible().get();
    }

    private static EditText text(WriteBaseActivity activity) {
        RecyclerView items = (RecyclerView) activity.findViewById(R.id.lvItems);
        // A RecyclerView creates its children only during layout, so a measure and a 1000 by 1000
        // layout are forced here; without them getChildAt(0) has nothing to return.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        return (EditText) items.getChildAt(0).findViewById(R.id.etContent);
    }

    /** Commits and returns the body of the post the server now holds, its JSON unescaped. */
    private String commit(WriteBaseActivity activity) throws Exception {
        // Every caller expects a message to be stored; a refused commit would never finish and
        // waitFor would time out.
        activity.findViewById(R.id.butCommit).performClick();
        MainScreenSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Row 0 is the only message these tests store; JSON-escaped slashes are undone so that
        // URLs match as plain text.
        return s.server.store.table("messages").get(0).get("content").getAsString().replace("\\/", "/");
    }

    @Test
    public void textPostIsSent() throws Exception {
        AddMessageActivity activity = open(AddMessageActivity.class, new Intent());
        text(activity).setText("first #post");
        assertTrue(commit(activity).contains("first #post"));
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        AddMessageActivity activity = open(AddMessageActivity.class, new Intent());
        // The refusal is checked right after the click with no waiting, so the toast is shown
        // before any request and nothing reaches the messages table.
        activity.findViewById(R.id.butCommit).performClick();
        assertEquals(activity.getString(R.string.insertContent), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(s.server.store.table("messages").isEmpty());
    }

    @Test
    public void pickedImageIsUploadedIntoThePost() throws Exception {
        AddMessageActivity activity = open(AddMessageActivity.class, new Intent());
        // The upload runs asynchronously, so the image count is awaited; the URL the server stored
        // for the image is what the post must contain.
        ScreenSteps.pickPhoto(activity);
        MainScreenSupport.waitFor(() -> activity.getContentImageCount() == 1);
        String url = s.server.store.table("images").get(0).get("url").getAsString();
        assertTrue(commit(activity).contains(url));
    }

    @Test
    public void cameraShotIsReturnedWhenThePickerWasRecreatedMeanwhile() throws Exception {
        ActivityController<PictureSelectActivity> picker = Robolectric.buildActivity(PictureSelectActivity.class,
                new Intent(s.app, PictureSelectActivity.class)).setup();
        picker.get().findViewById(R.id.butCamera).performClick();
        Intent camera = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picker.recreate();
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(shot, PictureSelectActivity.getSingleSelectUriFromIntent(shadowOf(picker.get()).getResultIntent()));
    }

    @Test
    public void sharedLinkIsReadIntoThePost() throws Exception {
        // Port 0 takes a free loopback port; every path answers with one page carrying an og:title
        // meta tag.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", ex -> {
            byte[] body = "<html><head><meta property=\"og:title\" content=\"Tour news\"></head></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        try {
            String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/news";
            // The link comes in as EXTRA_TEXT, as a share intent carries it; the title read from
            // the page must show in the items before commit.
            AddMessageActivity activity = open(AddMessageActivity.class, new Intent().putExtra(Intent.EXTRA_TEXT, url));
            RecyclerView items = (RecyclerView) activity.findViewById(R.id.lvItems);
            MainScreenSupport.waitFor(() -> ScreenSteps.shows(items, "Tour news"));
            String content = commit(activity);
            assertTrue(content.contains("Tour news") && content.contains(url));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            page.stop(0);
        }
    }

    @Test
    public void postIsEdited() throws Exception {
        s.post("before");
        // The message is fetched through getMessage and parsed from the reply's Message object, so
        // the edit screen gets a DTO built from the server's data.
        String reply = DownloadHtml.get(s.app, InitUrlHelper.getMessage(s.server.store.table("messages").get(0).get("messageID").getAsLong()));
        MessageDTO message = MessageDTO.parse(new JSONObject(reply).getJSONObject("Message"));

        UpdateMessageActivity activity = open(UpdateMessageActivity.class, new Intent().putExtra("message", message));
        EditText text = text(activity);
        assertEquals("before", text.getText().toString());
        text.setText("after");
        assertTrue(commit(activity).contains("after"));
    }
}
