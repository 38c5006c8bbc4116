/*
 * Shows a web address inside an in-app WebView screen, opened through the static startActivity
 * launchers that pass a title and url as extras. onCreate uses the title and url fields, and only
 * setThrowArgument assigns them, so the arguments must arrive before initWebView runs. The first
 * load goes through loadUrl, which adds a session cookie, a session header and a session user
 * agent only when the address is on the app's server. Later link clicks go through
 * WebViewClientClass, which hands intent and market addresses to other apps and updates the user
 * agent for the rest. Page script can call the bridge to share text or open the default browser,
 * and the progress bar follows loading.
 */
package io.bluemoon.activity.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.helper.SNSShareHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses can pass their own layout through the second constructor, but that layout must still
 * contain the ids initView looks up, or the first WebView call fails with a null view.
 */
public class WebViewActivity extends FandomBaseActivity {
    protected RelativeLayout rlWebViewFrame;
    protected WebView webView;
    protected ProgressBar progressBar;

    protected String title;
    protected String url;

    /**
     * Built once in initWebView as the WebView default agent plus the marker. setUserAgent appends
     * the session id to it per address, so it must be set before any load.
     */
    protected String userAgentString;

    public WebViewActivity() {
        super(R.layout.activity_web_view);
    }

    public WebViewActivity(int contentLayoutResID) {
        super(contentLayoutResID);
    }

    public static void startActivity(Context context, String url, boolean isShowErrorMessage) {
        startActivity(context, null, url, isShowErrorMessage);
    }

    /**
     * A null context does nothing. An empty url never opens the screen and shows a toast only when
     * isShowErrorMessage is true. A null title is sent as an empty string.
     */
    public static void startActivity(Context context, String title, String url, boolean isShowErrorMessage) {
        if (context != null) {
            if (StringUtil.isEmpty(url)) {
                if (isShowErrorMessage) {
                    DialogUtil.getInstance().showToast(context, R.string.invalid_url);
                }
            } else {
                String s = StringUtil.isEmpty(title) ? "" : title;
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", s);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        }
    }

    /**
     * initView must come before initWebView, because initWebView uses the webView field it
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitle(title);
        initWebView();
    }

    /**
     * The clients and the bridge are attached before the first load, so even the first page gets
     * the progress bar and alert handling.
     */
    protected void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        userAgentString = webView.getSettings().getUserAgentString() + "FandomWebView;";
        webView.setWebChromeClient(new WebChromeClientClass());
        webView.setWebViewClient(new WebViewClientClass());
        webView.addJavascriptInterface(new WebViewBridge(), "android");

        loadUrl(webView, url);
    }
    
    /**
     * The extra headers go only with this request. Later link clicks through
     * shouldOverrideUrlLoading only refresh the user agent. For an address on another host, the
     * header map stays empty.
     */
    protected void loadUrl(WebView view, String url){
        Map<String, String> headers = new HashMap<String, String>();
        if (isSessionUrl(url)) {
            headers.put("Cookie", "JSESSIONID=" + MainUserCtrl.getInstance().getSessionID());
            headers.put("sessionID", MainUserCtrl.getInstance().getSessionID());
        }
        // A javascript: address runs script in the current page, so the user agent is left
        // unchanged; a null url also skips this step.
        if (url != null && !url.startsWith("javascript:")) {
            setUserAgent(view, url);
        }
        view.loadUrl(url, headers);
    }

    /**
     * Whether the session may go to the address: the app's own server. Screens that open the
     * app's own pages add those pages' host.
     */
    protected boolean isSessionUrl(String url) {
        return InitUrlHelper.isSameHost(url, InitUrlHelper.getServer());
    }

    /**
     * Example: with session id abc on the app's server, the agent becomes the default agent, then
     * "FandomWebView;JSESSIONID=abc;". Any other host gets the base agent back, so the id is
     * dropped again when navigating off the server.
     */
    protected void setUserAgent(WebView view, String url) {
        view.getSettings().setUserAgentString(isSessionUrl(url) ? userAgentString + "JSESSIONID=" + MainUserCtrl.getInstance().getSessionID() + ";" : userAgentString);
    }

    void initView() {
        rlWebViewFrame = (RelativeLayout) findViewById(R.id.rlWebViewFrame);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.pro);
    }

    /**
     * Reads the extras put by startActivity. A missing url leaves the field null.
     * fandomInfoBaseDTO is inherited, since this class does not declare it.
     */
    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        title = args.getString("title");
        url = args.getString("url");
        fandomInfoBaseDTO = (FandomInfoBaseDTO) args.getParcelable(FandomInfoBaseDTO.CLASS_NAME);
    }

    /**
     * The back key walks the page history first. Only when there is no history does the default
     * handling run; other keys always go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            r = true;
        } else {
            r = super.onKeyDown(keyCode, event);
        }

        return r;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * initWebView exposes this to page script under the name "android". Bridge methods are called
     * on a WebView background thread, which is why share moves its work to the UI thread.
     */
    protected class WebViewBridge {
        public WebViewBridge() {}

        @JavascriptInterface
        public void share(String type, final String text, final String url, final String image){
            Activity activity = getActivity();
            if(activity != null){
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Context context = getActivity();
                        switch (type) {
                        case "kakaostory":
                            SNSShareHelper.getInstance().shareKakaoStory(context, url, context.getPackageName(), CommonUtil.getVersion(context), getString(R.string.app_name), getString(R.string.app_name), text, image);
                            break;
                        case "kakao":
                            String textForKakao = text + " : " + url;
                            SNSShareHelper.getInstance().sharePlainTextForKakaoTalk(context, textForKakao);
                            break;
                        case "more":
                            String textForMore = text + " : " + url;
                            SNSShareHelper.getInstance().sharePlainText(context, textForMore, null);
                            break;
                        }
                    }
                });
            }
        }
        @JavascriptInterface
        public void openInDefaultBrowser(String url){
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            i.addCategory("android.intent.category.BROWSABLE");
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    public class WebChromeClientClass extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            if (progressBar.getProgress() >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext()).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setCancelable(false).create().show();
            return true;
        }
    }

    public class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean r = false;
            if (url != null && (url.startsWith("intent://") || url.startsWith("intent:kakao"))) {
                // Launch the target app if installed, otherwise open its store page
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existPackage != null) {
                        startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(marketIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                r = true;
            } else if (url != null && url.startsWith("market://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }
                    r = true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    r = true;
                }
            }
            // The agent is switched before the WebView loads the new address, so the session id
            // appears only on the app's server. The cookie and header from loadUrl are not sent
            // again here.
            if (!r) {
                setUserAgent(view, url);
            }
            return r;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar is shown at each page start. onProgressChanged may then hide it at 100, and
            // onPageFinished hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
