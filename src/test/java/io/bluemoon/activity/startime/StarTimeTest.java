/*
 * Tests star-time alarms and their result screen, using Robolectric's alarm and notification
 * shadows in place of the system services. Each test starts from two artists loaded into the fake
 * server: a group, and a member with a 9:02 star time. The first test turns the alarm on in the
 * settings list and checks the daily alarm it schedules. It then fires that alarm into
 * StarTimeAlarmReceiver to get a notification, cancels it, and sends a boot broadcast to have it
 * scheduled again at the same time. The second test ranks the posts made within the star-time
 * minute.
 */
package io.bluemoon.activity.startime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.db.dto.StarTimeDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Star-time alarms set from their screen, rung by StarTimeAlarmReceiver and set again on boot; a result. */
@RunWith(RobolectricTestRunner.class)
public class StarTimeTest {
    private MainScreenSupport support;
    private Application app;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        app = (Application) support.app;
        SplashBaseActivity.isAppFromSplash = true;
        // Both rows share one artistID, but only the member has a starTimeText.
        support.server.store.load("{\"artists\":[{\"artistID\":366928,\"artistPersonalID\":366928,\"name\":\"Band\",\"tagPresetID\":786},"
                + "{\"artistID\":366928,\"artistPersonalID\":5001,\"name\":\"Member A\",\"tagPresetID\":12,\"starTimeText\":\"9:02\"}]}");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void alarmIsSetRingsAndComesBackAfterBoot() throws Exception {
        StarTimeAlarmSettingActivity setting = Robolectric.buildActivity(StarTimeAlarmSettingActivity.class).setup().visible().get();
        ListView list = (ListView) setting.findViewById(R.id.lvStarTime);
        // Of the two artists only the member carries a star time, so the list is expected to hold
        // one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // ListView children exist only once the items are populated, so this call must come before
        // getChildAt(0).
        shadowOf(list).populateItems();
        assertEquals("Member A", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("9:02", ((TextView) list.getChildAt(0).findViewById(R.id.tvTime)).getText().toString());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cbAM)).performClick();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats once a day and is set three minutes ahead of the 9:02 star time: 9:02
        // minus 3 minutes gives 8:59, which matches the "in 3 minutes" notification text below.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(Calendar.MINUTE));
        // The PendingIntent's saved intent is what the system would deliver, so passing it to
        // onReceive directly plays the part of the alarm going off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StarTimeAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        new StarTimeAlarmReceiver().onReceive(app, fired);
        StarTimeDTO dto = fired.getParcelableExtra(StarTimeDTO.NAME);
        // The notification is looked up by the DTO's request code, which is 120 here.
        assertEquals(120, dto.getRequestCode());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Star time 9:02 comes in 3 minutes.", shadowOf(shadowOf(nm).getNotification(120)).getContentText().toString());

        // the system drops alarms on reboot; the boot broadcast sets the one still on again
        am.cancel(alarm.operation);
        // Nothing is scheduled after the cancel, so any alarm seen afterwards can only have come
        // from the boot broadcast.
        assertEquals(null, alarms.peekNextScheduledAlarm());
        new StarTimeAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // The rescheduled alarm must fire at the same moment as the original one.
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void resultRanksThePostsOfTheStarTimeMinute() throws Exception {
        support.login("fan"); // userID 1, the one logged in
        support.signUp("two@example.com", "pw", "second"); // userID 2
        // Three posts: user 2 at 00:02:05, user 1 at 00:02:30, and user 1 again at 00:03:00. Only
        // the first two fall in the 00:02 minute, so user 2 ranks first and user 1 second, with
        // two taking part.
        support.server.store.load("{\"messages\":[{\"messageID\":1,\"userID\":2,\"artistID\":366928,\"registTime\":\"2017-03-25 00:02:05.0\",\"t\":1},"
                + "{\"messageID\":2,\"userID\":1,\"artistID\":366928,\"registTime\":\"2017-03-25 00:02:30.0\",\"t\":2},"
                + "{\"messageID\":3,\"userID\":1,\"artistID\":366928,\"registTime\":\"2017-03-25 00:03:00.0\",\"t\":3}]}");
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The minute is given in GMT and turned into the default time zone's yyyyMMddHHmm digits
        // as a long, the form startActivity takes; under GMT+9, for example, the hour and minute
        // 0002 become 0902.
        long local = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(gmt.parse("201703250002")));

        StarTimeAlarmSettingActivity from = Robolectric.buildActivity(StarTimeAlarmSettingActivity.class).setup().get();
        // 5001 is the member's artistPersonalID loaded in setUp.
        StarTimeResultActivity.startActivity(from, "9:02", local, 5001);
        StarTimeResultActivity result = Robolectric.buildActivity(StarTimeResultActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        ListView list = (ListView) result.findViewById(R.id.lvResult);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("1. second", list.getAdapter().getItem(0));
        assertEquals("2. fan", list.getAdapter().getItem(1));
        assertEquals("2 took part", ((TextView) result.findViewById(R.id.tvParticipant)).getText().toString());
        // The logged-in fan's posts in the minute are behind user 2's, so the fan's place is 2.
        assertEquals("You took place 2", ((TextView) result.findViewById(R.id.tvMyResult)).getText().toString());
    }
}
