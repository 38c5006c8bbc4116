/*
 * Gives a board, fan fiction or fan art page its own web screen. All three start methods put the
 * same title, url and artistID extras into the intent, so the screen behaves the same whichever
 * one is used. It treats addresses on its url's host as session URLs too, and its web view gets
 * DOM storage and the shared bridge.
 */
package io.bluemoon.activity.eachStar;

import android.content.Intent;

import io.bluemoon.activity.webview.CommonWebViewBridge;
import io.bluemoon.activity.webview.WebViewActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;

/**
 * A board's write page (board, fan fiction, fan art) on its own screen, with the session headers
 * and the shared bridge that uploads images into the page.
 */
public class BoardWebViewActivity extends WebViewActivity {

    public static void startActivity(FandomBaseActivity activity, String title, String url, int artistID) {
        Intent intent = new Intent(activity, BoardWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("artistID", artistID);
        activity.startActivity(intent);
    }

    public static void startActivityForFanFic(FandomBaseActivity activity, String title, String url, int artistID) {
        startActivity(activity, title, url, artistID);
    }

    public static void startActivityForFanart(FandomBaseActivity activity, String title, String url, int artistID) {
        startActivity(activity, title, url, artistID);
    }

    @Override
    protected boolean isSessionUrl(String url) {
        // Adds to the parent's rule any address whose host matches this screen's url field,
        // ignoring case, scheme and port.
        return super.isSessionUrl(url) || InitUrlHelper.isSameHost(url, this.url);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        webView.getSettings().setDomStorageEnabled(true);
        // Page scripts reach the bridge under the global name "android".
        webView.addJavascriptInterface(new CommonWebViewBridge(this, webView), "android");
    }
}
