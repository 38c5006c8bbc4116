/*
 * Hosts the three point tabs in a ViewPager tied to a TabLayout. The fragments cast their activity
 * to this class, so they can only live here.
 */
package io.bluemoon.activity.point;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomViewPagerAdapter;

/**
 * Points: the attendance stamp card, the daily missions and this month's history, one tab each.
 */
public class MainPopupActivity extends FandomBaseActivity {

    public MainPopupActivity() {
        super(R.layout.activity_main_popup);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.point);
        ViewPager vpMain = (ViewPager) findViewById(R.id.vpMain);
        FandomViewPagerAdapter adapter = new FandomViewPagerAdapter(getSupportFragmentManager());
        // The order of addFragment sets each tab's index and position: attendance 0, missions 1,
        // history 2.
        adapter.addFragment(new Fm_Attendance(), getString(R.string.attendance));
        adapter.addFragment(new Fm_DailyMission(), getString(R.string.dailyMission));
        adapter.addFragment(new Fm_PointHistory(), getString(R.string.pointHistory));
        vpMain.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(vpMain);
    }
}
