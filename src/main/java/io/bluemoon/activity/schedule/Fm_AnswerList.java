/*
 * Shows the answers to a schedule's question as a server web page inside Fm_ScheduleWebBase.
 * getUrl builds the page's address, and the fragment reads the URL and title from its arguments.
 */
package io.bluemoon.activity.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;

/**
 * The answers to a schedule's question: the server's page (args "url", "title").
 */
public class Fm_AnswerList extends Fm_ScheduleWebBase {

    private String url, title;

    public static String getUrl(long qID, long pageID) {
        // For example, qID 5 and pageID 2 give the server address followed by
        // "/web/schedule/answerList.do?qID=5&pageID=2".
        return InitUrlHelper.getServer() + "/web/schedule/answerList.do?qID=" + qID + "&pageID=" + pageID;
    }

    @Override
    protected void setThrowArguments(Bundle args) {
        url = args.getString("url");
        title = args.getString("title");
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        super.initViews(inflater, v);
        // url was read in setThrowArguments; the page loads once the base class has set up its
        // view.
        loadUrl(url);
    }

    @Override
    protected String initTitle() {
        // Without a "title" argument, the screen falls back to the generic answer title.
        return title != null ? title : getString(R.string.scheduleAnswer);
    }
}
