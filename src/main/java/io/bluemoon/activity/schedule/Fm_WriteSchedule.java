package io.bluemoon.activity.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;

/**
 * The form that adds a schedule on a day (args "date" in FORMAT_DATE) or edits one (args
 * "updateSchedule", "pageID"): the server's page; its date and time fields use the bridge's
 * pickers, and finishAddSchedule / finishUpdateSchedule close it.
 */
public class Fm_WriteSchedule extends Fm_ScheduleWebBase {

    public static String FORMAT_DATE = "yyyy-MM-dd";

    private String date;
    private long pageID;
    private boolean isUpdate;

    @Override
    protected void setThrowArguments(Bundle args) {
        date = args.getString("date");
        pageID = args.getLong("pageID");
        // Without the update flag the form adds a schedule, whatever pageID holds.
        isUpdate = args.getBoolean(ScheduleActivity.KEY_UPDATE_SCHEDULE, false);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        super.initViews(inflater, v);
        String url = InitUrlHelper.getServer() + "/web/schedule/write.do?artistID=" + getRealActivity().getArtistID();
        // An edit sends only pageID and an add only date. The date goes in unescaped, which the
        // digits and dashes of FORMAT_DATE allow, e.g. "2014-03-07".
        loadUrl(url + (isUpdate ? "&pageID=" + pageID : "&date=" + date));
    }

    @Override
    protected String initTitle() {
        return getString(isUpdate ? R.string.scheduleUpdate : R.string.scheduleAdd);
    }
}
