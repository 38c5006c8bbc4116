/*
 * Hosts a web market page in a WebView and lets the page drive the app through a JavaScript bridge
 * registered as "android", which can send notes, close the screen and start login. A WebViewClient
 * shows a progress spinner while a page loads. A WebChromeClient turns JavaScript alert and
 * confirm calls into app dialogs that settle the page's JsResult. A login started with request
 * code 1226 comes back through onActivityResult, which reloads the page. Back presses walk the
 * WebView's history before leaving the screen.
 */
package io.bluemoon.activity.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daltator.activity.login.LoginActivity;
import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.activity.webview.CommonWebViewBridge;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.values.Values;

/**
 * 장터 WebView 화면 Activity.
 */
public class MarketActivity extends FandomBaseActivity {

    public MarketActivity() {
        // The base class receives this layout; onCreate then finds the WebView and the progress
        // bar inside it by id.
        super(R.layout.activity_eachstar_webview);
    }

    /**
     * Assigned in onCreate and used by onActivityResult, onBackPressed and the bridge, so all of
     * them rely on onCreate having run first.
     */
    WebView wv;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wv = (WebView) findViewById(R.id.mainWebView);
        pb = (ProgressBar) findViewById(R.id.progress_eachstar);

        wv.loadUrl("http://webshop.example/market/index.php");

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setDomStorageEnabled(true);
        //noinspection deprecation
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Passing false clears only the in-memory cache; cache files on disk are kept.
        wv.clearCache(false);

        // Below API 19 the WebView gets a database path under the app's data directory and a
        // software layer; API 19 and later use a hardware layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //noinspection deprecation
            wv.getSettings().setDatabasePath("/data/data/" + wv.getContext().getPackageName() +
                    "/databases/");
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // Remote debugging of page content is turned on only in debug builds, and only on API 19
        // or later, where the static method exists.
        if (Values.IS_DEBUG) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Each public @JavascriptInterface method of the bridge becomes callable from the page as
        // a method of window.android.
        wv.addJavascriptInterface(new MarketBridge(this, wv), "android");

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner stays visible and indeterminate from the start of each load until
                // onPageFinished hides it.
                pb.setVisibility(View.VISIBLE);
                pb.setIndeterminate(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pb.setVisibility(View.GONE);
                pb.setIndeterminate(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This returns the default result, so the WebView loads every link itself and no
                // URL is intercepted.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final
            JsResult result) {
                // Returning true tells the WebView the app handles the alert; the page's script
                // stays blocked until the dialog's Yes button calls result.confirm().
                DialogUtil.getInstance().showSingleDialog(getActivity(), R.string.market_title,
                        message, false, true, new Fm_Dlg_Default.DlgSingleListener() {
                            @Override
                            public void OnClick_Yes(Fm_Dlg_Default fragment) {
                                result.confirm();
                            }
                        });
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                // Yes confirms and No cancels, so the page's confirm() call returns true or false
                // depending on the button pressed.
                DialogUtil.getInstance().showYesNoDialog(getActivity(), R.string.market_title,
                        message, false, new Fm_Dlg_Default.DlgYesNoListener() {
                    @Override
                    public void OnClick_No(Fm_Dlg_Default fragment) {
                        result.cancel();
                    }

                    @Override
                    public void OnClick_Yes(Fm_Dlg_Default fragment) {
                        result.confirm();
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from logging in: the page shows the user's session
        if (requestCode == 1226 && resultCode == Activity.RESULT_OK) {
            wv.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // When the WebView has no page to go back to, the activity's default back handling runs.
        if (wv.canGoBack())
            wv.goBack();
        else
            super.onBackPressed();
    }

    private class MarketBridge  extends CommonWebViewBridge {

        private Context context;
        private Activity activity;

        public MarketBridge(Context context, WebView wv) {
            super(context, wv);
            this.context = context;
            // When the context is not an Activity, activity stays null and closeWindow and
            // launchLoginActivity do nothing.
            if (context instanceof Activity)
                activity = (Activity) context;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void sendNote(long dbid, String name) {
            // A dbid of 0, a null name or an empty name stops here with a short toast, and no
            // screen is opened.
            if (dbid == 0 || name == null || name.isEmpty()) {
                Toast.makeText(context, "이 사용자에게는 쪽지를 보낼 수 없습니다.", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The note screen opens only when logonCheck returns true for this activity.
            if (MainUserCtrl.getInstance().logonCheck(MarketActivity.this)) {
                Intent intent = new Intent(MarketActivity.this, NoteActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing NoteActivity in the task
                // and removes any activities above it, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The user picked on the page goes into senderDBID and senderName, together with
                // this screen's artist id, and the whole DTO travels as the "NoteDTO" extra.
                NoteDTO param = new NoteDTO();
                param.senderDBID = dbid;
                param.senderName = name;
                param.artistID = MarketActivity.this.getArtistID();
                intent.putExtra("NoteDTO", param);
                intent.putExtra("ShowKeyboard", true);

                MarketActivity.this.startActivityForResult(intent, 9090);
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void closeWindow() {
            if (activity != null) {
                activity.finish();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void launchLoginActivity() {
            if (activity != null) {
                // A user who is not logged in gets LoginActivity with request code 1226, which is
                // also passed as an extra. A user who is already logged in goes down the same
                // reload path without seeing the login screen.
                if (!MainUserCtrl.getInstance().isLogon()) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("RequestCode", 1226);
                    MarketActivity.this.startActivityForResult(intent, 1226);
                } else {
                    // the page calls this on the bridge's thread; the result reloads the WebView on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calling onActivityResult directly with RESULT_OK and code 1226
                            // reloads the page exactly as a finished login would.
                            MarketActivity.this.onActivityResult(1226,
                                    Activity.RESULT_OK, null);
                        }
                    });
                }
            }
        }


    }


}
