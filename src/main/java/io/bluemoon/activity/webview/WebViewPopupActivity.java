package io.bluemoon.activity.webview;

import android.webkit.WebView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;

/**
 * The app's own web-app pages and the share dialogs, over the screen they were opened from; their
 * pages talk to the common bridge.
 */
public class WebViewPopupActivity extends WebViewActivity {

    public WebViewPopupActivity() {
        super(R.layout.activity_web_view);
    }

    @Override
    protected boolean isSessionUrl(String url) {
        return super.isSessionUrl(url) || InitUrlHelper.isSameHost(url, "http://webapp.example");
    }

    @Override
    protected void loadUrl(WebView view, String url) {
        view.addJavascriptInterface(new CommonWebViewBridge(this, view), "android");
        super.loadUrl(view, url);
    }
}
