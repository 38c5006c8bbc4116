/*
 * Robolectric tests that send each push message type through one path: a broadcast shaped like a
 * GCM receive intent, then the service that the receiver starts is built and its handler is called
 * directly, with the main looper drained before and after. Each test then checks the result in
 * three places: rows read back through the DBHandler singleton, notifications read by id from the
 * shadow notification manager, and activities the app started. A fresh MainScreenSupport supplies
 * the app and a local server for each test and is stopped afterwards. Tests change conditions
 * before pushing by turning the screen off, which brings popups, or by setting a mute time, which
 * silences everything.
 */
package io.bluemoon.gcm;

import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.daltator.fandomMainLibrary.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.communicate.CommunicateActivity;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.db.dto.PushedAlarmDTO.PushedAlarmCategory;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.gcm.noti.PopupMessageActivity;
import io.bluemoon.gcm.noti.PopupStarSNSActivity;
import io.bluemoon.utils.LocaleUtil;

/** Push messages: each type, sent as the push broadcast, ends in its rows and its notification or popup. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Holds the app under test and a fake server whose store and request log the chat and
     * registration tests read and load.
     */
    private MainScreenSupport support;
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        app = (Application) support.app;
        // The shadow of the app's own NotificationManager, so getNotification(id) returns exactly
        // what the push handling posted.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Stops what MainScreenSupport started, after every test, so each test begins from a new
        // support.
        support.stop();
    }

    /** Sends the push broadcast; its receiver starts the service, which then handles the intent. */
    private void push(String... keyValues) {
        // Mirrors a GCM receive intent: the receive action plus the app's package name as its
        // category.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Arguments alternate key and value, so ("messageType", "Post") becomes the extra
        // messageType=Post; an odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2)
            gcm.putExtra(keyValues[i], keyValues[i + 1]);
        app.sendBroadcast(gcm);
        // The broadcast is only delivered once the main looper runs; this is where the receiver
        // asks for the service.
        shadowOf(Looper.getMainLooper()).idle();
        // A started service is only recorded, not run, so the test takes it here; if none was
        // started this is null and the next line throws.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The service's own worker is bypassed: onHandleIntent runs synchronously on the test
        // thread, so its database writes are done when it returns.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        service.onHandleIntent(started);
        // Lets work the handler posted to the main thread, such as notifications and activity
        // starts, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void boardComment(String num, String text) {
        // The comment text is pasted into the JSON contents unescaped, so a quote in text would
        // break the JSON; num becomes the parent post's number.
        push("messageType", "Board_Comment", "userIndex", "7", "name", "commenter", "teamName", "group", "artistID", "366928",
                "parent_name", "writer", "parent_userIndex", "3", "parent_content", "the post", "parent_num", num,
                "parent_registTime", "2024-01-01 10:00:00", "parent_replyCount", "1", "parent_likeCount", "0",
                "schedulePageIndex", "0", "star_SNS_info", "",
                "contents", "[{\"type\":\"ftext\",\"text\":\"" + text + "\"}]", "upImgUrl", "");
    }

    private String title(int id) {
        // Throws if no notification was posted under that id, so a missing notification fails the
        // test here.
        return notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private void screenOff() {
        // The post and StarSNS tests turn this off first and then expect a popup activity to be
        // started.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
    }

    @Test
    public void boardCommentIsStoredAndNotified() {
        boardComment("501", "nice post");

        // The parent post is stored under parent_num, so 501 here is the same "501" passed to
        // boardComment.
        MessageDTO parent = DBHandler.getInstance().getBoardMessage(501);
        assertEquals("the post", parent.getFirstText());
        assertTrue(DBHandler.getInstance().isExistPushedAlarm(PushedAlarmCategory.BoardComment, 501));
        assertEquals("commenter", title(1100));
        Intent tap = shadowOf(notifications.getNotification(1100).contentIntent).getSavedIntent();
        assertEquals(EachStarActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void postWithScreenOffIsStoredNotifiedAndPopsUp() {
        // With the screen off, the post also opens a popup carrying the stored message.
        screenOff();
        push("messageType", "Post", "userID", "9", "userName", "poster", "userImg", "", "teamName", "group",
                "artistID", "366928", "messageID", "601", "registTime", "2024-01-01 10:00:00", "text", "new post");

        assertEquals("new post", DBHandler.getInstance().getBoardMessage(601).getFirstText());
        assertTrue(DBHandler.getInstance().isExistPushedAlarm(PushedAlarmCategory.BoardComment, 601));
        assertEquals("poster", title(1100));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupMessageActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(601, ((MessageDTO) popup.getParcelableExtra("parentMessage")).messageID);
    }

    @Test
    public void noteIsStoredAndNotified() {
        push("messageType", "Note_Sent", "noteID", "701", "artistID", "366928", "senderDBID", "11", "receiverDBID", "12",
                "senderName", "friend", "receiverName", "me", "senderImgUrl", "", "receiverImgUrl", "",
                "content", "hello there", "sendTime", "2024-01-01 10:00:00", "status", "2");

        NoteDTO note = DBHandler.getInstance().getNoteOne(701);
        assertEquals("hello there", note.content);
        // The push sends status "2", but the stored note is expected to have status 1.
        assertEquals(1, note.status);
        // Notes use their own notification id, apart from the 1100 shared by board comments and
        // posts.
        assertEquals("friend", title(199106));
        Intent tap = shadowOf(notifications.getNotification(199106).contentIntent).getSavedIntent();
        assertEquals(NoteActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void chatMessageReachesTheOpenChat() throws Exception {
        support.login("listener");
        // Static flag set before the main screen opens; it stays set for later code in the same
        // process.
        SplashBaseActivity.isAppFromSplash = true;
        // The seeded line's countryCode matches the current locale so the chat list will show it;
        // the pushed line below uses the same code.
        support.server.store.load("{\"chat\":[{\"communicateID\":800,\"artistID\":366928,\"senderDBID\":99,\"senderName\":\"chatter\","
                + "\"senderImgUrl\":\"\",\"content\":\"earlier line\",\"sendTime\":\"2024-01-01 09:00:00\",\"status\":1,\"countryCode\":\""
                + LocaleUtil.getLanguageCode().name() + "\"}]}");
        ActivityController<CommunicateActivity> chat = MainScreenSupport.startFromGrid(support.openMain(new Intent()), R.string.communicate,
                CommunicateActivity.class).setup().visible();
        View list = chat.get().findViewById(R.id.lvCommunicate);
        // the chat's first full load, which clears the list, is done before the push comes
        waitFor(() -> ScreenSteps.shows(list, "earlier line"));

        push("messageType", "Communicate", "communicateID", "801", "artistID", "366928", "senderDBID", "99",
                "senderName", "chatter", "senderImgUrl", "", "content", "pushed chat line", "sendTime", "2024-01-01 10:00:00",
                "status", "1", "countryCode", LocaleUtil.getLanguageCode().name());

        // The push does not update the open chat on its own; it starts CommunicateActivity again,
        // and that intent is handed to the existing screen through newIntent.
        Intent forward = shadowOf(app).getNextStartedActivity();
        assertEquals(CommunicateActivity.class.getName(), forward.getComponent().getClassName());
        chat.newIntent(forward);
        waitFor(() -> ScreenSteps.shows(list, "pushed chat line"));
    }

    @Test
    public void starSnsIsStoredNotifiedAndKeepsTheBoardNotificationsTap() {
        // The board comment comes first so that notification 1100 already exists when the StarSNS
        // push arrives.
        boardComment("501", "nice post");
        screenOff();
        push("messageType", "StarSNS", "name", "star@Twitter", "userIndex", "5", "upImgUrl", "", "teamName", "group",
                "artistID", "366928", "contentOfserverDTO", "[{\"type\":\"ftext\",\"text\":\"star says hi\"}]",
                "num", "901", "registTime", "2024-01-01 10:00:00", "replyCount", "0", "likeCount", "0",
                "countryCode", LocaleUtil.getLanguageCode().name());

        assertEquals("star says hi", DBHandler.getInstance().getBoardMessage(901).getFirstText());
        assertTrue(DBHandler.getInstance().isExistPushedAlarm(PushedAlarmCategory.BoardComment, 901));
        // StarSNS has its own notification id, 1300, and, with the screen off, a popup of its own.
        assertNotNull(notifications.getNotification(1300));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupStarSNSActivity.class.getName(), popup.getComponent().getClassName());
        // both notifications open the main screen; the newer must not cancel the older's tap
        assertFalse(shadowOf(notifications.getNotification(1100).contentIntent).isCanceled());
        // The older tap still carries message 501, so posting the newer notification did not
        // replace its extras.
        assertEquals(501, ((MessageDTO) shadowOf(notifications.getNotification(1100).contentIntent).getSavedIntent()
                .getParcelableExtra("parentMessage")).messageID);
    }

    @Test
    public void scheduleIsStoredAndNotified() {
        // pageID "55" in the push comes back as the long extra pageID on the tap intent.
        push("messageType", "Schedule", "pushID", "1001", "artistID", "366928", "pageID", "55", "content", "schedule approved",
                "sender", "manager", "senderImg", "", "reactUrl", "");

        assertTrue(DBHandler.getInstance().isExistPushedAlarm(PushedAlarmCategory.Schedule, 1001));
        assertEquals("manager", title(1600));
        Intent tap = shadowOf(notifications.getNotification(1600).contentIntent).getSavedIntent();
        // The tap intent is checked only by its extras: extraRun must be 13 and pageID must be 55.
        assertEquals(13, tap.getIntExtra("extraRun", 0));
        assertEquals(55, tap.getLongExtra("pageID", 0));
    }

    @Test
    public void commonNoticeIsNotified() {
        // Common carries only title and content, and they become the notification's title and
        // text.
        push("messageType", "Common", "title", "notice", "content", "maintenance tonight");

        Notification n = notifications.getNotification(1700);
        assertEquals("notice", title(1700));
        assertEquals("maintenance tonight", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void mutedTimeStaysSilent() {
        // The one-hour mute option set before the push means nothing is stored and nothing is
        // posted.
        AlarmPreferencesHelper.setMessageAlarmMuteTime(app, R.id.rb_1Hour);
        boardComment("502", "while muted");

        assertNull(notifications.getNotification(1100));
        assertFalse(DBHandler.getInstance().isExistPushedAlarm(PushedAlarmCategory.BoardComment, 502));
        // Zero notifications overall, not only none under id 1100.
        assertEquals(0, notifications.size());
    }

    @Test
    public void registrationIdReachesTheServer() throws Exception {
        // without a session the server refuses the id, so nothing is stored and the next call sends it again
        GCMRegisterHelper.getInstance().registe(app);
        // Waits until the fake server has logged the register request; idle then runs the response
        // callback before the check.
        waitFor(() -> support.server.requests.contains("GET /v3/user/registerGCM.do"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", GCMRegisterHelper.getInstance().getRegistrationId(app));

        // login returns the user whose row in the server store should get the id.
        UserInfoDTO me = support.login("fan");
        GCMRegisterHelper.getInstance().registe(app);

        // Polls the server store until that user's row has a regID field.
        JsonObject user = waitFor(() -> {
            JsonObject u = support.server.store.find("users", "userIndex", me.userIndex);
            return u.has("regID") ? u : null;
        });
        // stored once the server has answered
        String stored = waitFor(() -> {
            String id = GCMRegisterHelper.getInstance().getRegistrationId(app);
            return id.isEmpty() ? null : id;
        });
        // The locally saved id and the server's copy must be the same string.
        assertEquals(stored, user.get("regID").getAsString());
    }
}
