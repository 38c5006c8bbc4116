/*
 * Loads the server's schedule history page for the current artist, narrowed to one page when a
 * pageID is given.
 */
package io.bluemoon.activity.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;

/**
 * The edit history of the artist's schedules, or of one page (args "pageID"): the server's page.
 */
public class Fm_ScheduleHistory extends Fm_ScheduleWebBase {

    private long pageID;

    @Override
    protected void setThrowArguments(Bundle args) {
        pageID = args.getLong("pageID");
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        super.initViews(inflater, v);
        loadUrl(InitUrlHelper.getServer() + "/web/schedule/history.do?artistID=" + getRealActivity().getArtistID()
                + (pageID > 0 ? "&pageID=" + pageID : ""));
    }

    @Override
    protected String initTitle() {
        return getString(R.string.scheduleHistory);
    }
}
