package io.bluemoon.activity.eachStar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.activity.webview.WebViewActivity;
import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.ContentGameBio;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.fileuploader.FileUploader;
import io.bluemoon.fileuploader.FileUploaderListener;
import io.bluemoon.helper.ArtistHelper;
import io.bluemoon.helper.SNSShareHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DeviceID;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GameWebViewActivity extends WebViewActivity{
    /**
     * Title from the launch arguments, captured in setThrowArgument; the bridge's setTitle
     * restores it when the page passes an empty string.
     */
    private String firstTitle;
    // The page in the view, which the bridge's getters check before they answer.
    private volatile String pageUrl;

    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHomeAsUpIndicator_X();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initWebView()
    {
        // Script must be enabled or the page cannot call the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);

        // The default agent gets "FandomWebView;" appended directly with no separator, and the
        // result is kept in the inherited userAgentString field.
        userAgentString = webView.getSettings().getUserAgentString()+"FandomWebView;";
        webView.setWebChromeClient(new WebChromeClientClass());
        webView.setWebViewClient(new CustomWebViewClient());
        // Page script reaches each @JavascriptInterface method through this name, for example
        // android.getSessionID().
        webView.addJavascriptInterface(new GameWebViewBridge(), "android");

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Loads the starting address held in the inherited url field once the clients and bridge
        // are in place, so the first page already has them.
        loadUrl(webView, url);
    }

    @Override
    protected boolean isSessionUrl(String url) {
        // Widens the parent's rule: an address also counts when InitUrlHelper.isSameHost accepts
        // it against the launch url, so pages beside the start page can read the session getters.
        return super.isSessionUrl(url) || InitUrlHelper.isSameHost(url, this.url);
    }

    private class CustomWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Set before the new page's script runs, so bridge getters called from that page test
            // its own address rather than the previous one.
            pageUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean result = false;

            if (url.startsWith("intent:"))
            {
                //intent:#Intent;action=com.is.android.Ret;category=android.intent.category.DEFAULT;category=android.intent.category.BROWSABLE;S.browser_fallback_url=%27kftp%3A%2F%2F127.0.0.1%3A2221%2Ff%3A%252Fstorage%252Femulated%252F0%27;end
                int customUrlStartIndex = "intent:".length();
                int customUrlEndIndex = url.indexOf("#Intent;");
                // Without the "#Intent;" marker the link is not handled here and falls through to
                // the WebView.
                if (customUrlEndIndex < 0) {
                    result = false;
                } else {
                    String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex); //customUrl을 파싱

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));
                        // NEW_TASK is required because the launch goes through the application
                        // context, not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent); //Uri로 activity를 띄운다
                    } catch (ActivityNotFoundException e) {
                        //해당 URL을 실행할 Activity가 없으므로 마켓의 패키지 페이지를 연다
                        customUrlEndIndex += "#Intent;".length();
                        // Fallback takes the text after "#Intent;" up to ";end;", or to the end of
                        // the string if that is absent. In the example above it runs from 22 to
                        // 27, giving "com.y".
                        int packageEndIndex = url.indexOf(";end;");
                        if (packageEndIndex < 0) {
                            packageEndIndex = url.length();
                        }
                        String packageName = url.substring(customUrlEndIndex, packageEndIndex);

                        getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    // True on success or fallback, so the WebView never tries to load the intent:
                    // link itself.
                    result = true;
                }
            }
            else if (url.startsWith("market://"))
            {
                try {
                    // Parsed as an intent URI. A syntax error only logs and leaves result false,
                    // so the WebView then loads the address itself.
                    Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        startActivity(intent);
                    }
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // No app to receive the market link: the failure is logged and the link is
                    // still treated as handled.
                    return true;
                }
            }
            else if (url.startsWith("mailto:"))
            {
                // SENDTO with the mailto: URI hands the address to a mail app, and the WebView
                // never loads it.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                if (i != null)
                {
                    startActivity(i);
                }
                return true;
            }

            if (!result) {
                // For each address the WebView keeps, setUserAgent runs first, then false lets the
                // view load it.
                setUserAgent(view, url);
            }
            return result;
        }
    }

    /**
     * Methods here are called from page script on a thread other than the UI thread, so anything
     * touching views or starting activities is posted with runOnUiThread.
     */
    protected class GameWebViewBridge
    {
        public GameWebViewBridge()
        {

        }

        @JavascriptInterface
        public String getSessionID()
        {
            // The page sees null unless its current address passes isSessionUrl.
            return isSessionUrl(pageUrl) ? MainUserCtrl.getInstance().getSessionID() : null;
        }


        @JavascriptInterface
        public boolean isLogin()
        {
            return MainUserCtrl.getInstance().logonCheck(GameWebViewActivity.this, true);
        }

        @JavascriptInterface
        public String getUserName()
        {
            return MainUserCtrl.getInstance().userInfo.name;
        }

        @JavascriptInterface
        public void showUserPage(int userIndex, String imgUrl, String name)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserPageActivity.startUserPage(GameWebViewActivity.this, userIndex, imgUrl, name, false, 366928);
                }
            });
        }

        @JavascriptInterface
        public String getDeviceID()
        {
            // Same address gate as getSessionID: pages that fail isSessionUrl get null.
            return isSessionUrl(pageUrl) ? DeviceID.get() : null;
        }

        @JavascriptInterface
        public void copy(String str)
        {
            try {
                // Before Honeycomb only android.text.ClipboardManager exists; later versions use
                // the content clipboard with a ClipData entry whose label is empty. Any exception
                // is swallowed, so the page call never fails.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getApplicationContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(str);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getApplicationContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("", str);
                    clipboard.setPrimaryClip(clip);
                }
            }
            catch (Exception e)
            {

            }
        }

        @JavascriptInterface
        public void setProfileImage(String str)
        {
            // Stored under "GAME_BIO_PROFILE" so getProfileImage can return it on a later visit.
            CommonUtil.setSharedPreferences(GameWebViewActivity.this, "GAME_BIO_PROFILE", str);
        }

        @JavascriptInterface
        public String getProfileImage()
        {
            // When nothing was saved the page gets the four-letter string "null", not a null
            // value.
            return CommonUtil.getSharedPreferences(GameWebViewActivity.this, "GAME_BIO_PROFILE", "null");
        }

        @JavascriptInterface
        public void showProgress(String str)
        {
            // Shown without being dismissed here; writeGameBio dismisses it in its finally block.
            DialogUtil.getInstance().showProgressDialog(GameWebViewActivity.this, str, false);
        }

        @JavascriptInterface
        public void uploadImage()
        {
            // Returns quietly when logonCheck fails, so no upload starts for a logged-out user.
            if (MainUserCtrl.getInstance().logonCheck(GameWebViewActivity.this) == false)
            {
                return;
            }

            // Identical to uploadImageNotRatio except this call passes new int[]{1,1} where that
            // one passes null.
            FileUploader.get().upload(GameWebViewActivity.this, getArtistID(), FileUploader.UploadImgType.Default, false, true, new int[]{1,1}, new FileUploaderListener() {
                @Override
                public void OnCompleted(final ImageInfoDTO imageInfoDTO) {
                    // A result with a non-empty url is sent to the page on the UI thread; a null
                    // result or empty url shows the inputFail toast instead.
                    if(imageInfoDTO != null && StringUtil.isEmpty(imageInfoDTO.url) == false)
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String url = imageInfoDTO.url;

                                if(imageInfoDTO.hasFrame)
                                {
                                    // Framed images get "_ani" before the last dot, so ".../a.gif"
                                    // becomes ".../a_ani.gif".
                                    int p = url.lastIndexOf(".");
                                    url = url.substring(0,p)+"_ani"+url.substring(p);
                                }

                                // Calls the page's onAddImage function with the URL wrapped in
                                // double quotes.
                                loadUrl(webView, "javascript:onAddImage(\"" + url + "\")");
                            }
                        });
                    }
                    else
                    {
                        DialogUtil.getInstance().showToast(GameWebViewActivity.this, R.string.inputFail);
                    }
                }

                @Override
                public void OnCompleted(ImageInfoDTO[] imageInfoDTO) {
                    // Each element goes through the single-image handler, so each produces its own
                    // page call or its own toast.
                    for(ImageInfoDTO inf : imageInfoDTO)
                    {
                        OnCompleted(inf);
                    }
                }
            });
        }

        @JavascriptInterface
        public void uploadImageNotRatio()
        {
            if (MainUserCtrl.getInstance().logonCheck(GameWebViewActivity.this) == false)
            {
                return;
            }

            // Same flow as uploadImage but with null in place of the {1,1} array.
            FileUploader.get().upload(GameWebViewActivity.this, getArtistID(), FileUploader.UploadImgType.Default, false, true, null, new FileUploaderListener() {
                @Override
                public void OnCompleted(final ImageInfoDTO imageInfoDTO) {
                    if(imageInfoDTO != null && StringUtil.isEmpty(imageInfoDTO.url) == false)
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String url = imageInfoDTO.url;

                                if(imageInfoDTO.hasFrame)
                                {
                                    int p = url.lastIndexOf(".");
                                    url = url.substring(0,p)+"_ani"+url.substring(p);
                                }
                                loadUrl(webView, "javascript:onAddImage(\"" + url + "\")");
                            }
                        });
                    }
                    else
                    {
                        DialogUtil.getInstance().showToast(GameWebViewActivity.this, R.string.inputFail);
                    }
                }

                @Override
                public void OnCompleted(ImageInfoDTO[] imageInfoDTO) {
                    for(ImageInfoDTO inf : imageInfoDTO)
                    {
                        OnCompleted(inf);
                    }
                }
            });
        }

        @JavascriptInterface
        public void viewImage(String url)
        {
            final Bundle bundle = new Bundle();
            // ImageZoomViewActivity receives the address under the "url" key.
            bundle.putString("url", url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.startActivity(GameWebViewActivity.this, ImageZoomViewActivity.class, bundle);
                }
            });
        }

        @JavascriptInterface
        public void openInDefaultBrowser(String url)
        {
            // ACTION_VIEW with the BROWSABLE category hands the address to an outside app instead
            // of loading it in this WebView.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

        @JavascriptInterface
        public void playStep2()
        {

        }
        /**
         * Builds a list whose first item is a ContentGameBio from the arguments, followed by one
         * ContentImage per entry in imgData, and opens AddMessageActivity with it.
         */
        @JavascriptInterface
        public void writeGameBio(String name, String starName, String profile, String desc, int score, String rank, String imgData)
        {
            try
            {
                ArrayList<Parcelable> contentList = new ArrayList<Parcelable>();
                ContentGameBio ct = new ContentGameBio();
                ct.name = name;

                // An empty profile, or one ending with ContentGameBio.PROFILE_DEFAULT_IMGSTR, is
                // stored as "".
                if (StringUtil.isEmpty(profile) == true || profile.endsWith(ContentGameBio.PROFILE_DEFAULT_IMGSTR) == true)
                {
                    ct.profile = "";
                }
                else
                {
                    ct.profile = profile;
                }

                ct.desc = desc;
                ct.artistName = starName;
                ct.kind = "bio";
                ct.score = score;


                // rank must be a JSON array string. Only the first four entries are copied, so
                // ["a","b","c","d","e"] fills four slots. A parse failure here jumps to the outer
                // catch and shows the error toast.
                JSONArray rankArr = new JSONArray(rank);
                for(int i=0;i<rankArr.length();i++)
                {
                    if(i == 4)
                        break;

                    ct.rank[i] = rankArr.getString(i);
                }

                contentList.add(ct);

                try
                {
                    // Image data has its own try, so malformed imgData only logs and the bio is
                    // still posted without images. Missing keys fall back to optString's "",
                    // optInt's 0 and optBoolean's false.
                    JSONArray imgArr = new JSONArray(imgData);
                    for(int i=0;i<imgArr.length();i++)
                    {
                        ImageInfoDTO imageInfo = new ImageInfoDTO();
                        imageInfo.url = imgArr.getJSONObject(i).optString("url");
                        imageInfo.imageIndex = imgArr.getJSONObject(i).optInt("index");
                        imageInfo.hasFrame = imgArr.getJSONObject(i).optBoolean("frame");
                        ContentImage ctImg = new ContentImage(imageInfo);
                        contentList.add(ctImg);
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();

                }

                Bundle b = new Bundle();
                // multiStartItem and the items list are read by AddMessageActivity; the fandom
                // info from the launch extras is passed along with them.
                b.putBoolean("multiStartItem", true);
                b.putParcelableArrayList("items", contentList);
                b.putParcelable(FandomInfoBaseDTO.CLASS_NAME, fandomInfoBaseDTO);

                AddMessageActivity.startActivityForResult(GameWebViewActivity.this, b);

            }
            catch (Exception e)
            {
                e.printStackTrace();

                // The bridge is off the UI thread, so the toast is posted to it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(GameWebViewActivity.this, getString(R.string.biorhythmError), Toast.LENGTH_SHORT).show();
                    }
                });


                return;
            }
            finally {
                // Runs on success, on failure and on the early return, so the dialog from
                // showProgress is always closed.
                DialogUtil.getInstance().dismissProgressDialog();
            }


        }

        @JavascriptInterface
        public void share(String type, final String text, final String url, String image )
        {
            // Without an activity nothing is shared; the UI-thread task reads getActivity again
            // for its context.
            final Activity activity  = getActivity();
            if (activity == null)
                return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context context = getActivity();

                    String sendtext;

                    switch(type)
                    {
                        case "kakao":
                        {
                            sendtext = text+" : "+url;
                            SNSShareHelper.getInstance().sharePlainTextForKakaoTalk(context, sendtext);
                        }

                        break;
                        case "kakaostory":
                        {
                            SNSShareHelper.getInstance().shareKakaoStory(context, url, context.getPackageName(), CommonUtil.getVersion(context), getString(R.string.app_name), getString(R.string.app_name), text, image);
                        }

                        break;
                        case "more":
                        {
                            sendtext = text+" : "+url;
                            SNSShareHelper.getInstance().sharePlainText(context, sendtext, null );
                        }

                        break;

                    }
                }
            });


        }

        @JavascriptInterface
        public void setTitle(final String title)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty string restores firstTitle from the launch arguments; any other
                    // value replaces the title.
                    if(title.equals("")) {
                        GameWebViewActivity.this.setTitle(firstTitle);
                    }else{
                        GameWebViewActivity.this.setTitle(title);
                    }
                }
            });
        }

    }

    public static void startActivityGameBio(FandomBaseActivity context, boolean isShowErrorMessage) {
        // Starts the bio game with the game_bio title, appending the current
        // ArtistHelper.NOW_ARTIST_ID as the artistID query parameter.
        startActivity(context,context.getString(R.string.game_bio),"http://game-portal.example/game/bio/index.php"+ "?artistID=" + ArtistHelper.NOW_ARTIST_ID, isShowErrorMessage);
    }


    public static void startActivityMangsang(FandomBaseActivity context, String url, boolean isShowErrorMessage)
    {
        // Same launch path as the bio game, but with the caller's url and the mangsang_creator
        // title.
        startActivity(context,context.getString(R.string.mangsang_creator),url, isShowErrorMessage);
    }


    public static void startActivity(FandomBaseActivity context, String title, String url, boolean isShowErrorMessage)
    {
        // A null context ends the call silently; an empty url ends it too, showing the invalid_url
        // toast only when isShowErrorMessage is true.
        if (context == null)
            return;

        if (StringUtil.isEmpty(url) == true)
        {
            if (isShowErrorMessage == true)
            {
                DialogUtil.getInstance().showToast(context, R.string.invalid_url);
            }
            return;
        }

        if (StringUtil.isEmpty(title) == true)
        {
            // A missing title becomes "" so the extra is never null.
            title = "";
        }

        Intent intent = new Intent(context, GameWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The launching screen's fandom info travels along, and writeGameBio later forwards it to
        // AddMessageActivity.
        intent.putExtra(FandomInfoBaseDTO.CLASS_NAME, context.getFandomInfoBaseDTO());
        context.startActivity(intent);
    }

    @Override
    public void setThrowArgument(Bundle arguments) {
        super.setThrowArgument(arguments);
        // Kept as firstTitle so the bridge's setTitle("") can return to it.
        firstTitle = arguments.getString("title");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen, and true is returned for every item, so no selection
        // reaches the parent handler.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }
}
