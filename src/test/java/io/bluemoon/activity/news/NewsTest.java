/*
 * Drives the news inbox under Robolectric, using rows put straight into the local database: two
 * notes and two schedule alarms, with one of each marked read. The inbox is asked to open on tab
 * 1, where the notes are listed. Clicking the top note must start NoteActivity for that note's
 * sender. After moving to tab 0, clicking the top alarm must start ScheduleActivity and leave no
 * alarm unread. MainScreenSupport supplies the login, the polling and the teardown.
 */
package io.bluemoon.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.daltator.fandomMainLibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.schedule.ScheduleActivity;
import io.bluemoon.base.FandomViewPagerAdapter;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.db.dto.PushedAlarmDTO;
import io.bluemoon.db.dto.UserInfoDTO;

/**
 * The news inbox opens on the tab of the last push; each tab lists unread then read news; a note
 * opens its conversation, an alarm its schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Built fresh before each test and stopped after it, so no test sees another test's login or
     * data.
     */
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Finds the RecyclerView of the given page through the pager's adapter and returns it only
     * once it exists and holds at least one row; the null returned otherwise keeps waitFor polling
     * instead of acting on an empty list.
     */
    private static RecyclerView list(NewsActivity news, int tab) {
        ViewPager vpNews = (ViewPager) news.findViewById(R.id.vpNews);
        RecyclerView rv = ((Fm_NewsBase<?>) ((FandomViewPagerAdapter) vpNews.getAdapter()).getItem(tab)).listView;
        return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
    }

    @Test
    public void notesAndAlarmsOpenWhatTheyTellOf() throws Exception {
        UserInfoDTO me = support.login("reader");
        // One NoteDTO is inserted twice; between the inserts only the ID, sender ID, content, time
        // and status are reset, so senderName and receiverDBID carry over to the second note.
        NoteDTO note = new NoteDTO();
        note.noteID = 5;
        note.senderDBID = 42;
        note.senderName = "pen pal";
        note.receiverDBID = me.userIndex;
        note.content = "see you at the show";
        note.sendTime = "2024-01-01 10:00:00";
        // The newer note is unread and the older one read, and unread news is listed first, so row
        // 0 of the notes list is expected to be the note from sender 42.
        note.status = NoteDTO.UNREAD;
        DBHandler.getInstance().insertNote(note);
        note.noteID = 6;
        note.senderDBID = 43;
        note.content = "thanks for the photos";
        note.sendTime = "2023-12-01 10:00:00";
        note.status = NoteDTO.READ;
        DBHandler.getInstance().insertNote(note);
        PushedAlarmDTO alarm = new PushedAlarmDTO();
        alarm.category = PushedAlarmDTO.PushedAlarmCategory.Schedule;
        alarm.targetIndex = 9;
        alarm.userName = "schedule bot";
        alarm.message = "concert tonight";
        alarm.registerTime = "2024-01-01 09:00:00";
        DBHandler.getInstance().insertPushedAlarm(alarm);
        // The alarm object is reused the same way, so category and userName stay as they were set
        // for the first alarm.
        alarm.targetIndex = 8;
        alarm.message = "fan meeting done";
        alarm.registerTime = "2023-12-01 09:00:00";
        DBHandler.getInstance().insertPushedAlarm(alarm);
        // Sets the flag only on the alarm with target 8, which leaves target 9 as the unread alarm
        // that the final count of 0 depends on.
        DBHandler.getInstance().updatePushedAlarmFlag(true, 8, PushedAlarmDTO.PushedAlarmCategory.Schedule);
        // Stored before NewsActivity is built, so that the check below finds the pager already on
        // tab 1.
        NewsActivity.setNewsStartTab(support.app, 1);

        final NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ViewPager vpNews = (ViewPager) news.findViewById(R.id.vpNews);
        assertEquals(1, vpNews.getCurrentItem());
        RecyclerView notes = MainScreenSupport.waitFor(() -> list(news, 1));
        MainScreenSupport.waitFor(() -> ScreenSteps.shows(notes, "see you at the show") && ScreenSteps.shows(notes, "thanks for the photos"));
        // Row 0 is the unread note from sender 42, so the started intent must carry a NoteDTO
        // whose partner is 42.
        notes.getChildAt(0).performClick();
        Intent conversation = shadowOf(news).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(42, ((NoteDTO) conversation.getParcelableExtra("NoteDTO")).getPartnerID());

        vpNews.setCurrentItem(0);
        RecyclerView alarms = MainScreenSupport.waitFor(() -> list(news, 0));
        MainScreenSupport.waitFor(() -> ScreenSteps.shows(alarms, "concert tonight") && ScreenSteps.shows(alarms, "fan meeting done"));
        // Clicking the unread alarm with target 9 must open its schedule and, as the last
        // assertion requires, clear the only unread alarm.
        alarms.getChildAt(0).performClick();
        assertEquals(ScheduleActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, DBHandler.getInstance().getPushedAlarmUnReadCount());
    }
}
