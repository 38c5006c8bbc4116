package io.bluemoon.activity.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FragmentWebViewBase;
import io.bluemoon.common.network.InitUrlHelper;

/**
 * The edit history of the artist's schedules, or of one page (args "pageID"): the server's page.
 */
public class Fm_ScheduleHistory extends FragmentWebViewBase {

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
    public void onResume() {
        super.onResume();
        getActivity().setTitle(initTitle());
    }

    @Override
    protected String initTitle() {
        return getString(R.string.scheduleHistory);
    }

    @Override
    protected boolean extraShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    protected void extraOnPageFinished(WebView view, String url) {
    }
}
