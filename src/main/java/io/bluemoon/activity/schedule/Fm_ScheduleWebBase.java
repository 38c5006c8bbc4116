package io.bluemoon.activity.schedule;

import android.webkit.WebView;

import io.bluemoon.base.FragmentWebViewBase;

/**
 * The schedule screens' server pages: each shows its title when resumed and leaves links and page
 * ends to the web view.
 */
public abstract class Fm_ScheduleWebBase extends FragmentWebViewBase {

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title comes back when returning from another screen.
        getActivity().setTitle(initTitle());
    }

    @Override
    protected boolean extraShouldOverrideUrlLoading(WebView view, String url) {
        // false lets the web view load every link itself.
        return false;
    }

    @Override
    protected void extraOnPageFinished(WebView view, String url) {
    }
}
