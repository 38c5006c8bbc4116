/*
 * Exercises ScheduleActivity's web screens and their JavaScript bridges, the schedule answer
 * writer, and the alarm chain: setting an alarm, restoring it at boot, and ringing with a
 * notification and popup. setUp logs a user in and loads one schedule, page 7, starting two days
 * ahead, into support.server's store; both tests rely on that row. open builds a screen and drains
 * the main looper, and lastUrl reads what its WebView loaded after another drain. bridge and call
 * invoke, by reflection, the objects that the page would call from JavaScript.
 */
package io.bluemoon.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;
import com.google.gson.JsonObject;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.schedule.alarm.AlarmReceiver;
import io.bluemoon.activity.schedule.alarm.PopupScheduleActivity;
import io.bluemoon.activity.startime.StarTimeAlarmReceiver;
import io.bluemoon.activity.write.WriteScheduleAnswerActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.utils.LocaleUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The schedule host's web screens with their bridge, a schedule answer, and the schedule alarm. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private MainScreenSupport support;
    private Application app;
    private String sessionID;
    private Calendar start;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        app = (Application) support.app;
        SplashBaseActivity.isAppFromSplash = true;
        // This session ID is expected both as a request header and inside the user agent.
        sessionID = support.login("fan").sessionID;
        // Starting two days ahead keeps the alarm, 30 minutes before the start, in the future.
        // Milliseconds are zeroed because the yyyyMMddHHmmss text drops them; otherwise
        // start.getTimeInMillis() could differ from the time the app parses back, and the exact
        // trigger check would fail.
        start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Locale.US keeps the formatted digits ASCII whatever the default locale is. pageIndex 7
        // is the page ID used by every later URL, bridge call and notification ID in this file.
        support.server.store.load("{\"schedules\":[{\"pageIndex\":7,\"revisionIndex\":1,\"artistID\":366928,\"title\":\"Stage show\","
                + "\"category\":\"Concert\",\"timeType\":2,\"place\":\"Hall\",\"startTime\":\""
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(start.getTime()) + "\"}]}");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void hostOpensTheScheduleScreensAndAnAnswerIsWritten() throws Exception {
        ScheduleActivity daily = open(new Intent(app, ScheduleActivity.class).putExtra("url", Fm_DailySchedule.getUrl(366928, 2, "240307")));
        // getUrl places the artist ID, the country code and the yyMMdd day text into the daily.do
        // query, in that order.
        assertTrue(lastUrl(daily).endsWith("/web/schedule/daily.do?artistID=366928&countryCode=2&date=240307"));
        // The session goes out as an extra sessionID header on the page load.
        assertEquals(sessionID, shadowOf(webView(daily)).getLastAdditionalHttpHeaders().get("sessionID"));
        // a link out of the server's pages takes the session out of the user agent
        assertTrue(webView(daily).getSettings().getUserAgentString().contains("JSESSIONID=" + sessionID));
        // A false result means the WebView follows the outside link itself. On the way out,
        // JSESSIONID is stripped from the user agent.
        assertFalse(shadowOf(webView(daily)).getWebViewClient().shouldOverrideUrlLoading(webView(daily), "http://elsewhere.example/"));
        assertFalse(webView(daily).getSettings().getUserAgentString().contains("JSESSIONID"));

        // another day in the same screen
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 8);
        // Reloads the same screen for the day set above, whose yyMMdd text must end the daily URL.
        ScheduleActivity.viewDailySchedule(daily, 2, day);
        assertTrue(lastUrl(daily).endsWith("&date=240308"));

        // the page's "add" button: the writer for that day, in a new screen
        call(bridge(daily, "android"), "addSchedule", "240310");
        // getNextStartedActivity returns null if nothing was started; open's assertNotNull turns
        // that into a plain failure.
        ScheduleActivity write = open(shadowOf(daily).getNextStartedActivity());
        assertTrue(lastUrl(write).endsWith("/web/schedule/write.do?artistID=366928&date=2024-03-10"));

        ScheduleActivity.viewScheduleDetail(daily, 7);
        ScheduleActivity detail = open(shadowOf(daily).getNextStartedActivity());
        // Unlike the daily URL, the detail URL takes its countryCode from LocaleUtil's current
        // language rather than from the caller.
        assertTrue(lastUrl(detail).endsWith("/web/schedule/detail.do?pageID=7&countryCode=" + LocaleUtil.getLanguageCode().value));
        // The comment bar is etComment's parent; it stays visible until the page asks the bridge
        // to hide it.
        View commentBar = ((View) detail.findViewById(R.id.etComment).getParent());
        assertEquals(View.VISIBLE, commentBar.getVisibility());
        Object android = bridge(detail, "android");
        call(android, "hideCommentHelper");
        assertEquals(View.GONE, commentBar.getVisibility());

        // Editing reuses write.do, but with pageID in place of a date.
        call(android, "updateSchedule", "7");
        assertTrue(lastUrl(detail).endsWith("/web/schedule/write.do?artistID=366928&pageID=7"));

        // The arguments are the question ID, the page ID and the title that the action bar must
        // then show.
        call(android, "viewScheduleAnswer", "3", "7", "Your seat?");
        // Drains the main looper before the URL and the action-bar title are checked.
        idle();
        assertTrue(lastUrl(detail).endsWith("/web/schedule/answerList.do?qID=3&pageID=7"));
        assertEquals("Your seat?", detail.getSupportActionBar().getTitle());

        // The history screen is chosen by the KEY_VIEW_HISTORY flag and reads pageID as a long
        // extra, hence 7L.
        ScheduleActivity history = open(new Intent(app, ScheduleActivity.class).putExtra(ScheduleActivity.KEY_VIEW_HISTORY, true).putExtra("pageID", 7L));
        assertTrue(lastUrl(history).endsWith("/web/schedule/history.do?artistID=366928&pageID=7"));

        // an answer written from the answer list's bridge reaches the server
        call(bridge(detail, "android"), "addScheduleAnswer", "3", "7");
        Intent writeAnswer = shadowOf(detail).getNextStartedActivity();
        assertEquals(WriteScheduleAnswerActivity.class.getName(), writeAnswer.getComponent().getClassName());
        // visible attaches the window, so the writer's list can be measured and laid out below.
        WriteScheduleAnswerActivity writer = Robolectric.buildActivity(WriteScheduleAnswerActivity.class, writeAnswer).setup().visible().get();
        RecyclerView items = (RecyclerView) writer.findViewById(R.id.lvItems);
        // A RecyclerView creates no child rows until it is measured and laid out; without these
        // two calls getChildAt(0) would be null.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        ((EditText) items.getChildAt(0).findViewById(R.id.etContent)).setText("Second row");
        writer.findViewById(R.id.butCommit).performClick();
        // The commit reaches the server asynchronously, so the test polls the scheduleAnswers
        // table.
        waitFor(() -> !support.server.store.table("scheduleAnswers").isEmpty());
        JsonObject answer = support.server.store.table("scheduleAnswers").get(0);
        assertEquals(7, answer.get("pageID").getAsInt());
        assertTrue(answer.get("content").getAsString().contains("Second row"));
    }

    @Test
    public void scheduleAlarmIsSetAndRingsWithNotificationAndPopup() throws Exception {
        // Opens the detail screen directly by URL, using the flag under its key as spelled,
        // KEY_VIEW_SCHEDULE_DETIAL.
        ScheduleActivity detail = open(new Intent(app, ScheduleActivity.class).putExtra(ScheduleActivity.KEY_VIEW_SCHEDULE_DETIAL, true)
                .putExtra("url", Fm_ScheduleDetail.getUrl(7, 2)));
        // The scheduleAlarm bridge takes page ID 7 and a lead time of 30 minutes.
        call(bridge(detail, "scheduleAlarm"), "setAlarm", "7", "30");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        // The trigger is the start minus 30 × 60000 ms, that is 1,800,000 ms before the schedule
        // begins.
        assertEquals(start.getTimeInMillis() - 30 * 60000L, scheduled.triggerAtTime);
        // The PendingIntent's saved intent targets AlarmReceiver and carries page index 7; the
        // ring below replays it.
        Intent fired = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(7, fired.getIntExtra("pageIndex", 0));

        // the system drops alarms on reboot; the boot broadcast sets the schedule's again
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling with the same PendingIntent stands in for the alarm being lost at reboot.
        am.cancel(scheduled.operation);
        new StarTimeAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // The restored alarm must keep the exact trigger time, so the 30-minute lead survives the
        // reboot.
        assertEquals(scheduled.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
        // removeAlarm with the page ID must leave no alarm scheduled.
        call(bridge(detail, "scheduleAlarm"), "removeAlarm", "7");
        waitFor(() -> alarms.peekNextScheduledAlarm() == null);

        // the alarm rings with the screen off: notification and popup
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved intent is replayed by hand, since the removed alarm can no longer fire it.
        new AlarmReceiver().onReceive(app, fired);
        // The notification ID equals the page index, 7.
        waitFor(() -> shadowOf(nm).getNotification(7) != null);
        Notification notification = shadowOf(nm).getNotification(7);
        assertTrue(shadowOf(notification).getContentTitle().toString().endsWith(" : Stage show"));

        // The popup is started from the application context, so its intent is read from the
        // application's shadow rather than an activity's.
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupScheduleActivity.class.getName(), popupIntent.getComponent().getClassName());
        PopupScheduleActivity popup = Robolectric.buildActivity(PopupScheduleActivity.class, popupIntent).setup().get();
        assertEquals("Stage show", ((TextView) popup.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Hall", ((TextView) popup.findViewById(R.id.tvPlace)).getText().toString());
        // Confirming clears notification 7 and finishes the popup.
        popup.findViewById(R.id.butConfirm).performClick();
        assertNull(shadowOf(nm).getNotification(7));
        assertTrue(popup.isFinishing());
    }

    private static ScheduleActivity open(Intent intent) {
        assertNotNull(intent);
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static WebView webView(FandomBaseActivity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    private static String lastUrl(FandomBaseActivity activity) {
        idle();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static Object bridge(FandomBaseActivity activity, String name) {
        return shadowOf(webView(activity)).getJavascriptInterface(name);
    }

    /** A JavaScript-bridge method, called as the page calls it. */
    private static void call(Object bridge, String name, String... args) throws Exception {
        // getMethods lists only public methods, inherited ones included. The first match on both
        // name and argument count is used, so overloads are told apart by arity only.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Invoking a public method declared in a non-public class by reflection throws
                // IllegalAccessException unless the method is made accessible.
                m.setAccessible(true);
                // The String array becomes the argument list, one String per parameter, just as
                // the page passes them.
                m.invoke(bridge, (Object[]) args);
                return;
            }
        }
        // With no match, the test fails with the method name as the message.
        throw new AssertionError(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
