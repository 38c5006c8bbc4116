package io.bluemoon.activity.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;

/**
 * The schedules of one day: the server's page (args "url") in the web view.
 */
public class Fm_DailySchedule extends Fm_ScheduleWebBase {

    private String url;

    /**
     * The day's page of the artist in the language countryCode; yyMMdd as "140307".
     */
    public static String getUrl(int artistID, int countryCode, String yyMMdd) {
        return InitUrlHelper.getServer() + "/web/schedule/daily.do?artistID=" + artistID + "&countryCode=" + countryCode + "&date=" + yyMMdd;
    }

    /**
     * An instance already shown, or shown again, for another day loads that day's page.
     */
    @Override
    protected void setThrowArguments(Bundle args) {
        String newUrl = args.getString("url");
        // Reloads only once the web view exists and the day has changed. Before that, initViews
        // loads the stored url.
        if (webView != null && newUrl != null && !newUrl.equals(url)) loadUrl(newUrl);
        url = newUrl;
    }

    @Override
    public void setMemberArguments(Bundle args) {
        super.setMemberArguments(args);
        // Arguments handed to a live instance go through setThrowArguments, so a new day reaches
        // the web view.
        setThrowArguments(args);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        super.initViews(inflater, v);
        loadUrl(url);
    }

    @Override
    protected String initTitle() {
        return getString(R.string.schedule);
    }
}
