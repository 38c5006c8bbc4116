/*
 * Exercises the points popup against the fake server, reading the user's balance straight from the
 * server's users table before and after each step. Checking in stamps day one and disables the
 * button. The check-in mission row on page 1 then pays out when claimed, and the last row of that
 * list shows the all-clear offer. Page 2 shows the total and this month's history, and its newest
 * entry must equal the mission reward.
 */
package io.bluemoon.activity.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.db.dto.UserInfoDTO;

/** Points: the day's check-in stamps the card, and the finished check-in mission pays its reward; the footer shows the server's all-clear points; the history lists both. */
@RunWith(RobolectricTestRunner.class)
public class PointTest {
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
     * Reads the point value the server stores for the user rather than anything on screen, so the
     * checks below compare the balance the server actually holds.
     */
    private int points(UserInfoDTO user) {
        return support.server.store.find("users", "userIndex", user.userIndex).get("point").getAsInt();
    }

    @Test
    public void checkInStampsAndItsMissionPaysAReward() throws Exception {
        UserInfoDTO me = support.login("me");
        final MainPopupActivity popup = Robolectric.buildActivity(MainPopupActivity.class).setup().get();
        final View btnAttendDo = popup.findViewById(R.id.btn_attend_do);
        // Polled until enabled, so that the balance taken next is the one from before any
        // check-in.
        MainScreenSupport.waitFor(() -> btnAttendDo.isEnabled());
        int before = points(me);
        btnAttendDo.performClick();
        MainScreenSupport.waitFor(() -> popup.findViewById(R.id.stamp_attend_day1).getVisibility() == View.VISIBLE);
        // Once the stamp shows, the button must stay disabled, so a second check-in on the same
        // day is not offered.
        assertFalse(btnAttendDo.isEnabled());
        int afterCheckIn = points(me);
        assertEquals(true, afterCheckIn > before);

        ((ViewPager) popup.findViewById(R.id.vpMain)).setCurrentItem(1);
        final RecyclerView missions = (RecyclerView) popup.findViewById(R.id.recycler_view);
        // Row 1 is the check-in mission; its view holder is null until the page lays it out, and
        // that null keeps waitFor polling.
        View claim = MainScreenSupport.waitFor(() -> {
            RecyclerView.ViewHolder row = missions.findViewHolderForAdapterPosition(1);
            return row == null ? null : row.itemView.findViewById(R.id.btn_mission_do);
        });
        claim.performClick();
        MainScreenSupport.waitFor(() -> {
            RecyclerView.ViewHolder row = missions.findViewHolderForAdapterPosition(1);
            return row != null && row.itemView.findViewById(R.id.btn_mission_done).getVisibility() == View.VISIBLE;
        });
        assertEquals(true, points(me) > afterCheckIn);
        // The all-clear footer is the last adapter row, so the list is scrolled to it first;
        // without the scroll its view holder might never be created.
        final int last = missions.getAdapter().getItemCount() - 1;
        missions.scrollToPosition(last);
        TextView allClear = MainScreenSupport.waitFor(() -> {
            RecyclerView.ViewHolder row = missions.findViewHolderForAdapterPosition(last);
            return row == null ? null : (TextView) row.itemView.findViewById(R.id.btn_mission_all_clear);
        });
        assertEquals("All clear: get 100 points", allClear.getText().toString());

        // The history tab: the header with the total, then this month's entries, newest first.
        ViewPager pages = (ViewPager) popup.findViewById(R.id.vpMain);
        pages.setCurrentItem(2);
        final View history = ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView();
        MainScreenSupport.waitFor(() -> ScreenSteps.shows(history, points(me) + " points"));
        assertTrue(ScreenSteps.shows(history, "me, "));
        assertTrue(ScreenSteps.shows(history, "Check in"));
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.recycler_view);
        // Three rows: the header, then the two entries, with the mission reward (the newest) at
        // position 1 and the check-in at position 2.
        assertEquals(3, rows.getAdapter().getItemCount());
        // The newest entry shows the mission reward as the rise since check-in; for example, with
        // 130 points after check-in and 180 now, it must read +50.
        assertEquals("+" + (points(me) - afterCheckIn), ((TextView) rows.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_history_point)).getText().toString());
    }
}
