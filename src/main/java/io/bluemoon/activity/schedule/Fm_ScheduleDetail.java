/*
 * Shows one schedule's server page with a comment bar and carries out the alarm requests the page
 * sends through its JavaScript bridge. initViews registers the bridge before loading the page, so
 * the page's scripts can reach it. A bridge call first fetches the schedule by its page ID;
 * setAlarm or removeAlarm then updates the ScheduleAlarm rows and the system alarm in step. The
 * row's alarmIndex serves as the system alarm's id, so setting, cancelling and reloading all refer
 * to the same alarm.
 */
package io.bluemoon.activity.schedule;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.schedule.alarm.AlarmReceiver;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.ScheduleAlarmDTO;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.helper.AlarmHelper;
import io.bluemoon.helper.CommentHelper;
import io.bluemoon.helper.DeprecatedDayScheduleParser;
import io.bluemoon.utils.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One schedule: the server's page (args "url") with the comment bar under it, which the page may
 * hide. The page's alarm buttons call the "scheduleAlarm" bridge: an alarm rings offsetMin minutes
 * before the schedule starts (AlarmReceiver with its pageIndex; one alarm a schedule, kept in the
 * ScheduleAlarm table so it can be set again after a reboot).
 */
public class Fm_ScheduleDetail extends Fm_ScheduleWebBase {

    /**
     * Stored start times are written and parsed with this pattern in Locale.US, so a row saved
     * under one device locale still parses under another.
     */
    private static final String ALARM_TIME = "yyyy-MM-dd HH:mm:ss";

    private String url;
    private CommentHelper commentHelper;

    public static String getUrl(long pageID, int languageCodeValue) {
        return InitUrlHelper.getServer() + "/web/schedule/detail.do?pageID=" + pageID + "&countryCode=" + languageCodeValue;
    }

    @Override
    protected void setThrowArguments(Bundle args) {
        url = args.getString("url");
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        super.initViews(inflater, v);
        // Registered before loadUrl so the page's scripts can reach "scheduleAlarm" as soon as
        // they run.
        webView.addJavascriptInterface(new AlarmBridge(), "scheduleAlarm");
        commentHelper = new CommentHelper(this, CommentDTO.MessageType.Schedule, new CommentHelper.AddCommentListener() {
            @Override
            public void onSuccess() {
                // Reloads the page after a comment is added, so the new comment shows up in it.
                reload();
            }
        });
        // The comment bar uses the pageID of the page's own URL; a URL without one gives 0.
        String pageID = Uri.parse(url).getQueryParameter("pageID");
        commentHelper.show(pageID == null ? 0 : Long.parseLong(pageID));
        loadUrl(url);
    }

    public void hideCommentHelper() {
        if (commentHelper != null) commentHelper.hide();
    }

    @Override
    protected String initTitle() {
        return getString(R.string.scheduleDetail);
    }

    public class AlarmBridge {

        /**
         * Called from the page's script, so both arguments arrive as strings and are parsed here;
         * a non-numeric value throws.
         */
        @JavascriptInterface
        public void setAlarm(String pageID, String offsetMin) {
            withSchedule(pageID, Integer.parseInt(offsetMin));
        }

        @JavascriptInterface
        public void removeAlarm(String pageID) {
            withSchedule(pageID, -1);
        }

        /**
         * offsetMin -1 removes the alarm.
         */
        private void withSchedule(String pageID, final int offsetMin) {
            // The application context is used because it outlives this fragment, and the parser's
            // callback may arrive after the fragment is gone.
            final Context context = getActivity().getApplicationContext();
            DeprecatedDayScheduleParser parser = new DeprecatedDayScheduleParser();
            // The alarm is set only after the schedule has been fetched, because its start time
            // and indexes come from the fetched ScheduleDTO.
            parser.setListener(new DeprecatedDayScheduleParser.DayScheduleParserListener() {
                @Override
                public void OnSuccess(ScheduleDTO scheduleDTO) {
                    if (offsetMin < 0) {
                        Fm_ScheduleDetail.removeAlarm(context, scheduleDTO);
                        DialogUtil.getInstance().showToast(context, R.string.scheduleAlarmRemoved);
                    } else if (scheduleDTO.startTime != null) {
                        Fm_ScheduleDetail.setAlarm(context, scheduleDTO, offsetMin);
                        DialogUtil.getInstance().showToast(context, R.string.scheduleAlarmSet);
                    }
                }

                @Override
                public void OnDeleted() {
                }
            });
            parser.startDayScheduleParser(context, Integer.parseInt(pageID));
        }
    }

    public static void setAlarm(Context context, ScheduleDTO dto, int offsetMin) {
        // Only the first matching row is used, which keeps one alarm per schedule.
        ArrayList<ScheduleAlarmDTO> alarms = DBHandler.getInstance().getDayScheduleAlarmList(dto);
        ScheduleAlarmDTO alarm;
        if (alarms.isEmpty()) {
            alarm = new ScheduleAlarmDTO();
            alarm.schedulePageIndex = dto.pageIndex;
            alarm.scheduleRevisionIndex = dto.revisionIndex;
            // The alarm time stored is the schedule's start, not the ringing time; the offset is
            // saved alongside it and applied when the alarm is scheduled.
            alarm.alarmTime = new SimpleDateFormat(ALARM_TIME, Locale.US).format(dto.startTime.getTime());
            alarm.alarmOffsetMin = offsetMin;
            // The row index returned by the insert becomes the alarm's id, and removeAlarm cancels
            // by that same index.
            alarm.alarmIndex = DBHandler.getInstance().insertScheduleAlarm(alarm);
        } else {
            // An existing row keeps its alarmIndex and stored alarmTime; only the page index and
            // the offset change, and the alarm is rescheduled under the same id.
            alarm = alarms.get(0);
            alarm.schedulePageIndex = dto.pageIndex;
            alarm.alarmOffsetMin = offsetMin;
            DBHandler.getInstance().updateScheduleAlarm(alarm);
        }
        addAlarm(context, alarm, dto.startTime);
    }

    public static void removeAlarm(Context context, ScheduleDTO dto) {
        for (ScheduleAlarmDTO alarm : DBHandler.getInstance().getDayScheduleAlarmList(dto)) {
            // The system alarm is cancelled before its row is deleted, because the row's index is
            // what identifies that alarm.
            AlarmHelper.removeAlarm(context, alarm.alarmIndex, AlarmReceiver.class);
            DBHandler.getInstance().deleteScheduleAlarm(alarm.alarmIndex);
        }
    }

    /**
     * Sets again the alarms of the schedules still to come (the system drops them on reboot).
     */
    public static void reloadAlarms(Context context) {
        for (ScheduleAlarmDTO alarm : DBHandler.getInstance().getScheduleAlarmList_afterNow()) {
            try {
                Calendar start = Calendar.getInstance();
                // Rebuilds the start time from the stored text; a row that fails to parse is
                // skipped, and the remaining rows are still scheduled.
                start.setTime(new SimpleDateFormat(ALARM_TIME, Locale.US).parse(alarm.alarmTime));
                addAlarm(context, alarm, start);
            } catch (Exception e) {
            }
        }
    }

    private static void addAlarm(Context context, ScheduleAlarmDTO alarm, Calendar start) {
        Bundle extras = new Bundle();
        // AlarmReceiver gets the schedule's page index through the "pageIndex" extra.
        extras.putInt("pageIndex", alarm.schedulePageIndex);
        AlarmHelper.addAlarm(context, start, alarm.alarmOffsetMin, extras, alarm.alarmIndex, AlarmReceiver.class);
    }
}
