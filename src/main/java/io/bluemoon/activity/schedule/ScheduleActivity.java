/*
 * Shows a fan group's schedule screens (daily, monthly, detail, history, write) inside one
 * activity, picking the fragment from boolean flags in the launch Bundle. The static helpers build
 * that Bundle, attach the caller's FandomInfoBaseDTO and either start a new ScheduleActivity or
 * swap the fragment in the current one. setThrowArgument stores the Bundle and the select flag,
 * which onCreate then reads to choose the first fragment. Back presses go to a web-view fragment's
 * own history before leaving the activity.
 */
package io.bluemoon.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.base.FragmentWebViewBase;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScheduleActivity extends FandomBaseActivityForShare {

    /**
     * Pattern for the two-digit year, month and day strings passed between these helpers, such as
     * the date argument of addSchedule.
     */
    public static String FORMAT_DATE = "yyMMdd";

    public static String KEY_ADD_SCHEDULE = "addSchedule", KEY_UPDATE_SCHEDULE = "updateSchedule", KEY_VIEW_HISTORY = "viewHistory", KEY_VIEW_SCHEDULE_DETIAL = "viewScheduleDetail",
            KEY_MONTHLY_SCHEDULE = "keyMonthlySchedule", KEY_SELECT_SCHEDULE = "selectSchedule";
    /**
     * True when opened through selectSchedule to pick a schedule; it only changes the title here.
     */
    public boolean selectSchedule = false;

    public ScheduleActivity() {
        super(R.layout.activity_daily_schedule, R.id.flMain);
    }

    /**
     * Shared launcher for the web-based views; args must be non-null since the DTO is put into it.
     * When the caller is already a ScheduleActivity and no new window is forced, it swaps in
     * Fm_DailySchedule in place, so any caller wanting a different fragment has to pass true.
     */
    private static void startActivity(FandomBaseActivity activity, Bundle args, boolean forceToOpenNewWindow) {
        if (activity != null) {
            args.putParcelable(FandomInfoBaseDTO.class.getName(), activity.getFandomInfoBaseDTO());
            if (forceToOpenNewWindow == false && activity instanceof ScheduleActivity) {
                activity.replaceMainFragment(Fm_DailySchedule.class, args, false);
            } else {
                CommonUtil.startActivity(activity, ScheduleActivity.class, args);
            }
        }
    }

    public static void viewDailySchedule(FandomBaseActivity activity, int countryCode, Calendar cal) {
        if (activity != null) {
            Bundle args = new Bundle();
            String url = Fm_DailySchedule.getUrl(activity.getArtistID(), countryCode, calToString(cal));
            args.putString("url", url);
            startActivity(activity, args, false);
        }
    }

    /**
     * Formats with the same yyMMdd pattern as FORMAT_DATE, giving six digits: two-digit year, then
     * month, then day.
     */
    public static String calToString(Calendar cal) {
        SimpleDateFormat sDate = new SimpleDateFormat("yyMMdd");
        return sDate.format(cal.getTime());
    }

    public static void addSchedule(FandomBaseActivity activity) {
        addSchedule(activity, null);
    }

    /**
     * Does nothing unless the user passes the login check. The result is started with
     * FLAG_ACTIVITY_NO_HISTORY, so this screen does not stay in the back stack once left.
     */
    public static void addSchedule(FandomBaseActivity activity, String date_yyMMdd) {
        if (activity != null && MainUserCtrl.getInstance().logonCheck(activity)) {
            String date = null;
            // Any exception from the conversion is swallowed, so a bad or null input leaves date
            // as null.
            try {
                date = DateUtil.convertTimeFormat(FORMAT_DATE, Fm_WriteSchedule.FORMAT_DATE, date_yyMMdd);
            } catch (Exception e) {
            }

            // A null or empty converted date falls back to today's date in the write screen's
            // format.
            if (StringUtil.isEmpty(date)) {
                date = DateUtil.getToday(Fm_WriteSchedule.FORMAT_DATE);
            }

            Bundle args = new Bundle();
            args.putString("date", date);
            args.putBoolean(KEY_ADD_SCHEDULE, true);
            args.putParcelable(FandomInfoBaseDTO.class.getName(), activity.getFandomInfoBaseDTO());

            CommonUtil.startActivity(activity, ScheduleActivity.class, args, Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
    }

    /**
     * Forces a new window because the in-place path of startActivity would show the daily
     * fragment, not the detail.
     */
    public static void viewScheduleDetail(FandomBaseActivity activity, long pageID) {
        if (activity != null) {
            String url = Fm_ScheduleDetail.getUrl(pageID, LocaleUtil.getLanguageCode().value);
            Bundle args = new Bundle();
            args.putBoolean(KEY_VIEW_SCHEDULE_DETIAL, true);
            args.putString("url", url);

            startActivity(activity, args, true);
        }
    }

    /**
     * The caller receives the pick through its own result handling, with request code 10.
     */
    public static void selectSchedule(FandomBaseActivity activity) {
        if (activity != null) {
            Bundle args = new Bundle();
            args.putParcelable(FandomInfoBaseDTO.class.getName(), activity.getFandomInfoBaseDTO());
            args.putBoolean(KEY_MONTHLY_SCHEDULE, true);
            args.putBoolean(KEY_SELECT_SCHEDULE, true);
            CommonUtil.startActivityForResult(activity, ScheduleActivity.class, args, 10);
        }
    }

    /**
     * Keeps the launch Bundle and the select flag; onCreate reads both, so this has to run before
     * it.
     */
    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        this.args = args;
        selectSchedule = args.getBoolean(KEY_SELECT_SCHEDULE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Branch order sets the priority when several flags are set: add, then history, then
        // detail, then monthly, with daily as the default.
        if (selectSchedule) {
            this.setTitle(getString(R.string.scheduleChoose));
        }
        if (args.getBoolean(KEY_ADD_SCHEDULE, false)) {
            replaceMainFragment(Fm_WriteSchedule.class, args, false);
        } else if (args.getBoolean(KEY_VIEW_HISTORY, false)) {
            replaceMainFragment(Fm_ScheduleHistory.class, args, false);
        } else if (args.getBoolean(KEY_VIEW_SCHEDULE_DETIAL, false)) {
            replaceMainFragment(Fm_ScheduleDetail.class, args, false);
        } else if (args.getBoolean(KEY_MONTHLY_SCHEDULE, false)) {
            // Unlike the other branches, this uses the overload that passes no Bundle to the
            // monthly fragment.
            replaceMainFragment(Fm_MonthlySchedule.class, false);
        } else {
            replaceMainFragment(Fm_DailySchedule.class, args, false);
        }

        getActivity().addAds((ViewGroup) this.findViewById(R.id.ads));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.schedule, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lets a web-view fragment step back through its own pages first; only when goBack reports
     * nothing left does the activity handle the back press.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flMain);

        // 페이지가 남아있다면 goBack 한다.
        if (fragment instanceof FragmentWebViewBase && ((FragmentWebViewBase) fragment).goBack()) {
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Skips the web-view history check above and goes straight to the normal activity back
     * behaviour.
     */
    public void onActivityBackPressed() {
        super.onBackPressed();
    }

    /**
     * Ignores a null or non-positive pageID and requires login, then opens the write fragment in
     * update mode for that page.
     */
    public void updateSchedule(Long pageID) {
        if (pageID != null && pageID > 0 && MainUserCtrl.getInstance().logonCheck(this)) {
            Bundle args = new Bundle();
            args.putLong("pageID", pageID);
            args.putBoolean(KEY_UPDATE_SCHEDULE, true);
            replaceMainFragment(Fm_WriteSchedule.class, args, true);
        }
    }

}
