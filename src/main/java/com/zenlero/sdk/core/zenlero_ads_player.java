/*
 * Plays a full-screen video ad inside a LinearLayout and then shows an HTML end card. It requests
 * an ad response for the configured media and slot, and selects the first ad that passes a
 * file-based frequency cap and whose creative is already cached on disk with the server's size.
 * The ad plays through a static MediaPlayer on a SurfaceView. Callers run checkAvailableAd first,
 * which fills vasttype and adCount off the main thread, and then setPlay, which copies that ad's
 * tracking URLs into fields and builds the views on the main thread. While the ad plays, a 500 ms
 * CountDownTimer sends the milestone beacons through a retrying queue, and a polling thread drives
 * the countdown and skip images; once-per-play flags keep each step from repeating until
 * initVariable clears them. Results reach the host through adcallbackmessage, which tears down the
 * player and views before notifying the registered listener.
 */
package com.zenlero.sdk.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.onZenleroListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AD 출력창
 */
@SuppressLint("SetJavaScriptEnabled")
@TargetApi(19)
class zenlero_ads_player extends LinearLayout implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, onZenleroListener {
    private static final boolean USE_FILE_CACHE = false;
    /**
     * Static, so every instance shares one player. readyMediaPlayer reuses it after reset, and the
     * stop paths release it and set it to null, which is why each use checks for null first.
     */
    static MediaPlayer mPlayer;
    /**
     * Static, so the payment beacon state is shared across instances. It is set when media_end_url
     * is sent by payCheck, by the 14-second skip rule or by the final-second rule, and only
     * initVariable clears it.
     */
    private static Boolean isPayed = false;
    /**
     * w_main is added to this view and holds w_lineback (the black video backdrop), frameCount
     * (the countdown), the click and skip layouts and, once sendImpressionCheck creates it, the
     * end-card frame web; ad_view wraps the SurfaceView.
     */
    public FrameLayout w_main, web, frameCount, skipFrameLayout, ad_view;
    /**
     * Stacked skip images: CountdownHandler keeps at most one of them visible, chosen from the
     * whole seconds played, and the 0 image is the one that accepts the skip tap.
     */
    public ImageView skip0ImageView, skip1ImageView, skip2ImageView, skip3ImageView, skip4ImageView, skip5ImageView;
    public ImageView clickImageView;
    private WebView webView;
    SurfaceHolder mHolder;
    SurfaceView iPreview;
    Context mContext;
    Activity _activity;
    private LinearLayout w_lineback;
    private LinearLayout clickLayout, skipLayout;
    /**
     * Parsed ad response. Its per-ad lists are all indexed by adCount, so adCount must stay inside
     * their sizes whenever setPlay or checkAdAndPlay reads them.
     */
    zenlero_vastParser vasttype;
    URL clickURL;
    zenlero_uuid uuidStore = new zenlero_uuid();
    zenlero_file fileStore = new zenlero_file();
    /**
     * Per-ad values copied out of vasttype for the chosen ad. The tracking URLs among them are
     * queued through checkLog at playback milestones, clicks and end-card events.
     */
    String webViewString, media_imp_url, media_start_url, media_first_url, media_mid_url, media_third_url,
            media_end_url, media_cre_url, media_ext_url, media_clickprogress_url, video_click, endcard_progress,
            endcard_imp, endcard_click, media_custom_tag, packageName, media_viewprogress_url, media_click_url, clickThrough,
            endcard_type, media_complete_url, appTitle, appIcon, appDeveloper, appDescription1, appRating, reviewsNum,
            appDescription2, appDescription3, appDescription4, appDescription5, appDescription6, protocolType, UUID, conurl,
            adid;
    /**
     * Query fragment appended to the ad request right after cate2. rePlay sets it to "&ads_no="
     * plus the current ad number, checkFrequency also writes the ad number into it, and the stop
     * paths and initVariable clear it.
     */
    public String ads_no = "";
    TextView countdownView;
    TextView skipMessage;
    DownloadHtml htmlDownloader;
    /**
     * impTimer drives sendImpressionCheck during playback; pauseTimer turns a pause longer than 10
     * seconds into an ERROR result unless restartAds cancels it first.
     */
    private CountDownTimer impTimer, pauseTimer;
    long startTime;
    /**
     * The *_flag fields are 0/1 latches that let a beacon or UI step run once per play, and
     * initVariable sets them back to 0. adCount is the index of the selected ad in vasttype's
     * lists, and duration is the ad length in milliseconds.
     */
    int mVideoWidth, mVideoHeight, duration, freq_current_count, freq_limit_count = 0,
            adCount = 0, fileSize = 0, videoWidth, videoHeight, download_flag = 0, request_flag = 0,
            skip_cnt = 5, skip_flag = 0, first_flag = 0, mid_flag = 0, third_flag = 0, end_flag = 0, cardTrack_flag = 0, endcard_flag = 0,
            endcard_imp_flag = 0, freq_total_count, currentDuration = 0, length = 0, webview_flag = 0, replay_flag = 0, reward_flag = 0,
            start_flag = 0, skipBtnPosition = 0, progress_flag = 0, onCompletion_flag = 0, icon_cnt = 0, dpi;
    /**
     * skip_use and endcard_use are reloaded from the ad response for each play; isAdReady mirrors
     * the last result given to sendAdCheckCallback.
     */
    boolean skip_use = true, endcard_use = true, devType = false,
            isAdReady = false, isfirst = false, useDownBtn = false,
            useDebugMode = false;
    /**
     * Raised by EndCardPopup when the end-card page reports a load error and cleared when a page
     * starts loading; isWebViewError combines it with webview_flag.
     */
    private boolean isWebViewError;
    /**
     * Both are set in onPrepared; playMP starts the player only when both are true.
     */
    private boolean bVideo = false, bPrepared = false;
    /**
     * Main-looper handler built by the one-argument constructor and used by every posted callback;
     * the AttributeSet constructor does not set it.
     */
    private Handler mHandler;
    CountdownHandler sHandler = null;
    Thread currentTimeThread, fileCheckThread;
    TrackingThread track;
    /**
     * Result reported to the listener. prerollviewEgg resets it to SKIP, onError and prepareMP
     * failures set ERROR, and setCallbackMessage leaves ERROR in place.
     */
    ZenleroResult mZenleroResult = ZenleroResult.SKIP;
    onZenleroListener mZenleroListner;
    Display thisDisplay;
    String freq = "", freqType = "";
    int freqPeriod = 0;
    /**
     * Once checkAbuse sets it, it stays true for the lifetime of this instance, so every later
     * check reports no ad.
     */
    boolean isAbuse = false;
    String addQuery = "", cate1 = "", cate2 = "", strPackageName = "", media = "", slot = "";
    public String _CALLTYPE_ = "vast";
    /**
     * Parts of the ad's extension string split on '^': index 0 and 2 are posted to the end card as
     * image parameters, and index 1 is read as the package name.
     */
    String[] extArray = new String[5];
    Context _this;
    private AttributeSet mAttr;
    ArrayList<String[]> prerollList;
    String FileName = "";
    int marginScale = 0;
    double skipButtonScale = 5, downButtonScale = 5;

    /**
     * Base of every ad request: base + media + "/" + slot + UUID, followed by the query string.
     */
    String server_url = zenlero_constant.host("http://ads.vendor.example/cgi-bin/conad.fcgi/");
    /**
     * Store details prefix, joined with the ad's package name when the end-card loader is built.
     */
    String marketURL = "https://play.google.com/store/apps/details?id=";
    /**
     * Static, so button bitmaps downloaded by one instance are reused by the others; the keys are
     * the button paths.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
    String state = Environment.getExternalStorageState();
    String mediaFileURL = "";
    /**
     * FIFO queue of beacon URLs. requestLog sends the head, and a send that fails puts its URL
     * back at the head.
     */
    private ArrayList<String> mLogUrlList = new ArrayList<String>();

    static {
        // The cache budget is one eighth of the heap limit, in KB; for example, a 256 MB limit
        // gives 262144 KB / 8 = 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are measured in KB so that they count in the same unit as the budget.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Reads the screen density for button scaling, takes the advertising ID if the SDK singleton
     * already has it, and builds the main-thread handler that sendAdCheckCallback and
     * adcallbackmessage post through.
     */
    public zenlero_ads_player(Context context) {
        super(context);
        mContext = context;
        dpi = mContext.getResources().getDisplayMetrics().densityDpi;

        if (__zenlero_sdk.getInstance().getAdverInfo() != null)
            adid = __zenlero_sdk.getInstance().getAdverInfo().advertisingId;

        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Layout-inflation constructor: it stores the attributes and density but sets neither mHandler
     * nor adid; checkAvailableAd fills adid later if it is still empty.
     */
    public zenlero_ads_player(Context context, AttributeSet attr) {
        super(context, attr);
        this.mAttr = attr;
        this.mContext = context;
        dpi = mContext.getResources().getDisplayMetrics().densityDpi;
    }

    public void setMargin(int pixel) {
        this.marginScale = pixel;
    }

    public void setMedia(String data) {
        this.media = data;
    }

    public void setSlot(String data) {
        this.slot = data;
    }

    public void setDebugMode(boolean debug) {
        this.useDebugMode = debug;
    }

    public void setCate1(String str) {
        this.cate1 = str;
    }

    public void setCate2(String str) {
        this.cate2 = str;
    }

    public void setSkipScale(int scale) {
        this.skipButtonScale = scale;
    }

    public void setDownScale(int sacel) {
        this.downButtonScale = sacel;
    }

    String getMedia() {
        return this.media;
    }

    String getSlot() {
        return this.slot;
    }

    String getCate1() {
        return this.cate1;
    }

    String getCate2() {
        return this.cate2;
    }

    double getSkipScale() {
        return this.skipButtonScale;
    }

    double getDownScale() {
        return this.downButtonScale;
    }

    public void setAddQuery(String str) {
        this.addQuery = str;
    }

    public void setDevType(boolean data) {
        this.devType = data;
    }


    /**
     * Decides whether an ad can play and reports the answer through the listener on the main
     * thread. The emulator check runs on the caller's thread; everything else runs on a new thread
     * that builds the request URL, parses the response, walks adCount forward to the first ad
     * passing checkFrequency, and then confirms a cached creative through checkCreativeFile. With
     * bCheck true the request adds check=1 and neither the count nor the frequency file changes;
     * with bCheck false the incremented count is written. The early no-ad returns reset adCount to
     * 0.
     */
    public void checkAvailableAd(adStateListener listener, boolean bCheck) {
        if (checkAbuse()) {
            sendAdCheckCallback(false, listener);
            adCount = 0;
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String vendor = "";
                    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    vendor = tm.getNetworkOperatorName();
                    // Three known operator display names map to the codes 1, 2 and 4; any other
                    // name is sent trimmed, and an empty name stays empty.
                    if (vendor.equals("SKTelecom")) {
                        vendor = "1";
                    } else if (vendor.equals("olleh") || vendor.equals("KT")) {
                        vendor = "2";
                    } else if (vendor.equals("LG U+")) {
                        vendor = "4";
                    } else {
                        vendor = vendor.trim();
                    }
                    // Creates the stored id when none exists. The read below then replaces this
                    // value with a "$"-prefixed reread, and the fixed fallback is used when either
                    // read throws.
                    try {
                        UUID = uuidStore.readUUID();
                        if (UUID == null) {
                            uuidStore.writeUUID();
                            UUID = uuidStore.readUUID();
                        }
                    } catch (IOException e) {
                        UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
                    }
                    try {
                        UUID = "$" + uuidStore.readUUID();
                    } catch (IOException e) {
                        UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
                    }
                    // The advertising ID may not have been ready at construction, so it is fetched
                    // again here while it is still empty.
                    if (TextUtils.isEmpty(adid) && __zenlero_sdk.getInstance().getAdverInfo() != null)
                        adid = __zenlero_sdk.getInstance().getAdverInfo().advertisingId;

                    String s = android.os.Build.MODEL;
                    String model = "";
                    // The model name is URL-encoded because it can contain spaces; for example,
                    // "Model X 1" becomes "Model+X+1". If encoding fails, an empty device value is
                    // sent.
                    try {
                        model = URLEncoder.encode(s, "UTF-8");
                    } catch (Exception e) {
                    }
                    // ads_no and addQuery are appended as they are, so each must be empty or start
                    // with its own "&".
                    String ad_url = server_url + media + "/" + slot + UUID + "?xml=" + _CALLTYPE_ + "&cat2=" + cate2 + ads_no + addQuery
                            + "&vendor=" + vendor + "&osv=" + android.os.Build.VERSION.RELEASE + "&device=" + model + "&vdid=" + adid + "&sdk=" + com.zenlero.sdk.core.zenlero_constant.SDK_VERSION + "&ac=10" + (bCheck ? "&check=1" : "");

                    // The parser fetches and parses the response on this thread with a 3000
                    // timeout value, so vasttype is complete before any of the checks below run.
                    vasttype = new zenlero_vastParser(null, ad_url, 3000);

                    // An empty ad list, or "-1" as the first ad number, means the server has no
                    // campaign for this slot.
                    if (vasttype.getAdsNo().size() == 0 || vasttype.getAdsNo().get(0).equals("-1")) {
                        VLog.e("adsdk", "진행중인 캠페인이 없음");
                        sendAdCheckCallback(false, listener);
                        adCount = 0;
                        return;
                    }

                    // If the current ad is capped, later ads are tried in order. For example, with
                    // three ads and index 0 capped, index 1 and then index 2 are checked, stopping
                    // at the first one that passes; if none passes, the no-ad branch below resets
                    // adCount.
                    boolean checkFreq = checkFrequency(bCheck);
                    if (!checkFreq && adCount < vasttype.getDuration().size() - 1) {
                        for (int i = 0; i < vasttype.getDuration().size() - 1; i++) {
                            adCount++;
                            checkFreq = checkFrequency(bCheck);
                            if (checkFreq)
                                break;
                        }
                    }

                    if (!checkFreq) {
                        VLog.e("adsdk", "프리퀀시 NoAD");
                        sendAdCheckCallback(false, listener);
                        adCount = 0;
                        return;
                    }

                    // checkCreativeFile can move adCount further ahead past ads whose files are
                    // not cached, starting their downloads; the range test in the next branch
                    // catches an index past the end of the media list.
                    boolean noAdsFile = checkCreativeFile();
                    if (noAdsFile) {
                        VLog.e("adsdk", "동영상 파일이 없음 NoAD");
                        sendAdCheckCallback(false, listener);
                        adCount = 0;
                        return;

                    } else if (adCount > vasttype.getMediaFileUrl().size() - 1) {
                        VLog.e("adsdk", "현재 볼수 있는 광고가 없음 1");
                        sendAdCheckCallback(false, listener);
                        adCount = 0;
                        return;

                    }

                    // Only a real request persists the count, which checkFrequency has already
                    // incremented for today, so a probe with bCheck set never uses up a frequency
                    // slot.
                    if (!bCheck) {
                        try {
                            fileStore.writeFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i", Integer.toString(freq_current_count));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sendAdCheckCallback(true, listener);

                } catch (Exception e) {
                    e.printStackTrace();
                    sendAdCheckCallback(false, listener);
                }
            }
        }).start();
    }


    /**
     * Stores the flag at once, then posts the listener call to the main thread so the host can
     * touch its views; a null listener is ignored.
     */
    private void sendAdCheckCallback(final boolean isAdReady, final adStateListener listener) {
        this.isAdReady = isAdReady;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (isAdReady) {
                        listener.onBackgoundAdReady();
                    } else {
                        listener.onBackgoundNoAd();
                    }
                }
            }
        });
    }

    /**
     * Starts playback of the ad chosen by checkAvailableAd. It must run on a thread with a Looper,
     * because CountdownHandler binds to the current thread's looper and a WebView is created here.
     * When request_flag is 1 (set by rePlay), the fields loaded for the previous play are reused;
     * otherwise they are read again for adCount. In both cases view building is posted to the main
     * thread.
     */
    public void setPlay() throws Exception {

        VLog.e("adsdk", com.zenlero.sdk.core.zenlero_constant.SDK_VERSION);
        endcard_flag = 0;
        sHandler = new CountdownHandler();
        webView = new WebView(mContext);
        if (request_flag == 1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        prerollviewEgg();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            media_imp_url = vasttype.getImpressionTrackerUrl().get(adCount);
            media_ext_url = vasttype.getExtensionsETC().get(adCount);
            media_custom_tag = vasttype.getExtensionsETC().get(adCount);
            media_cre_url = vasttype.getMediaFileUrl().get(adCount);
            // The creative's file name is the last path segment, for example "a/b/clip.mp4" gives
            // "clip.mp4"; prepareMP opens that name under the media path.
            int countNum = media_cre_url.split("\\/").length;
            FileName = media_cre_url.split("\\/")[countNum - 1];

            // An "HH:MM:SS.fff" duration is converted to milliseconds with the fraction dropped:
            // "01:01:30.500" gives 3600 + 60 + 30 = 3690 s, so 3690000 ms. Any other form is read
            // as a plain millisecond number from the first entry.
            String[] dur = vasttype.getDuration().get(adCount).split("\\:");
            if (dur.length == 3) {
                int h = Integer.parseInt(dur[0]) * 60 * 60;
                int m = Integer.parseInt(dur[1]) * 60;
                int s = Integer.parseInt(dur[2].split("\\.")[0]);

                duration = (h + m + s) * 1000;
            } else {
                duration = Integer.parseInt(vasttype.getDuration().get(0));
            }

            // Each tracking type has its own list, indexed by adCount like the other per-ad lists.
            media_start_url = vasttype.getTrackingByType(2).get(adCount);
            media_first_url = vasttype.getTrackingByType(3).get(adCount);
            media_mid_url = vasttype.getTrackingByType(4).get(adCount);
            media_third_url = vasttype.getTrackingByType(5).get(adCount);
            media_end_url = vasttype.getTrackingByType(6).get(adCount);

            media_clickprogress_url = vasttype.getExtensionsClickProgress().get(adCount);
            video_click = vasttype.getExtensionsVideoClick().get(adCount);
            endcard_progress = vasttype.getExtensionsEndcardProgress().get(adCount);
            endcard_imp = vasttype.getExtensionsImp().get(adCount);
            endcard_click = vasttype.getExtensionsClick().get(adCount);
            endcard_type = vasttype.getExtensionsClickType().get(adCount);
            clickThrough = vasttype.getExtensionsClickThrough().get(adCount);

            media_complete_url = vasttype.getExtensionsComplete().get(adCount);
            // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
            // other value turns the skip button or the end card off.
            skip_use = Boolean.parseBoolean(vasttype.getExtensionsSkipUse().get(adCount));
            endcard_use = Boolean.parseBoolean(vasttype.getExtensionsEndcardUse().get(adCount));
            extArray = media_ext_url.split("\\^");
            // View construction is posted because setPlay's callers may not be on the main thread,
            // and prerollviewEgg touches views.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        prerollviewEgg();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Older single-call path: it runs its own emulator check, builds the id and request URL, and
     * then selects and plays the ad on a background thread. When the emulator check fails it
     * returns without any callback.
     */
    @Deprecated
    public void setPlay2() throws Exception {

        VLog.e("adsdk", com.zenlero.sdk.core.zenlero_constant.SDK_VERSION);
        endcard_flag = 0;
        sHandler = new CountdownHandler();

        boolean checkAbuseValue = checkAbuse();

        try {
            UUID = uuidStore.readUUID();
            if (UUID == null) {
                uuidStore.writeUUID();
                UUID = uuidStore.readUUID();
            }
        } catch (IOException e) {
            UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
        }
        try {
            UUID = "$" + uuidStore.readUUID();
        } catch (IOException e) {
            UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
        }

        if (!checkAbuseValue) {
            String ad_url;
            String vendor = "";
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            vendor = tm.getNetworkOperatorName();
            if (vendor.equals("SKTelecom")) {
                vendor = "1";
            } else if (vendor.equals("olleh") || vendor.equals("KT")) {
                vendor = "2";
            } else if (vendor.equals("LG U+")) {
                vendor = "4";
            } else {
                vendor = vendor.trim();
            }

            if (TextUtils.isEmpty(adid) && __zenlero_sdk.getInstance().getAdverInfo() != null)
                adid = __zenlero_sdk.getInstance().getAdverInfo().advertisingId;

            String s = android.os.Build.MODEL;
            String model = "";
            try {
                model = URLEncoder.encode(s, "UTF-8");
            } catch (Exception e) {
            }
            ad_url = server_url + media + "/" + slot + UUID + "?xml=" + _CALLTYPE_ + "&cat2=" + cate2 + ads_no + addQuery + "&vendor=" + vendor + "&osv=" + android.os.Build.VERSION.RELEASE + "&device=" + model + "&vdid=" + adid + "&sdk=" + com.zenlero.sdk.core.zenlero_constant.SDK_VERSION + "&ac=10";
            VLog.i("#DEBUG#", "adid : " + adid);
            webView = new WebView(mContext);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkAdAndPlay(ad_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Performs the same ad selection as checkAvailableAd with bCheck false, but reports NOAD
     * through adcallbackmessage and does not write the frequency file. It then loads the chosen
     * ad's fields and posts prerollviewEgg. With request_flag 1 it posts the view build directly.
     */
    @Deprecated
    private void checkAdAndPlay(String ad_url) {
        if (request_flag == 0) {
            vasttype = new zenlero_vastParser(null, ad_url, 3000);

            if (vasttype.getAdsNo().size() == 0 || vasttype.getAdsNo().get(0).equals("-1")) {
                VLog.e("adsdk", "현재 볼수 있는 광고가 없음 2");
                adcallbackmessage(ZenleroResult.NOAD);
                adCount = 0;
                return;
            }

            boolean checkFreq = checkFrequency(false);
            if (!checkFreq && adCount < vasttype.getDuration().size() - 1) {
                for (int i = 0; i < vasttype.getDuration().size() - 1; i++) {
                    adCount++;
                    checkFreq = checkFrequency(false);
                    if (checkFreq)
                        break;
                }
            }

            if (checkFreq) {
                boolean noAdsFile = checkCreativeFile();
                if (noAdsFile) {
                    VLog.e("adsdk", "동영상 파일이 없음 NoAD");
                    adcallbackmessage(ZenleroResult.NOAD);
                    adCount = 0;
                    return;

                } else if (adCount > vasttype.getMediaFileUrl().size() - 1) {
                    VLog.e("adsdk", "현재 볼수 있는 광고가 없음 1");
                    adcallbackmessage(ZenleroResult.NOAD);
                    adCount = 0;
                    return;
                }
            } else {
                VLog.e("adsdk", "프리퀀시 NoAD");
                adcallbackmessage(ZenleroResult.NOAD);
                adCount = 0;
                return;
            }

            media_imp_url = vasttype.getImpressionTrackerUrl().get(adCount);
            media_ext_url = vasttype.getExtensionsETC().get(adCount);
            media_custom_tag = vasttype.getExtensionsETC().get(adCount);
            media_cre_url = vasttype.getMediaFileUrl().get(adCount);
            int countNum = media_cre_url.split("\\/").length;
            FileName = media_cre_url.split("\\/")[countNum - 1];

            String[] dur = vasttype.getDuration().get(adCount).split("\\:");
            if (dur.length == 3) {
                int h = Integer.parseInt(dur[0]) * 60 * 60;
                int m = Integer.parseInt(dur[1]) * 60;
                int s = Integer.parseInt(dur[2].split("\\.")[0]);

                duration = (h + m + s) * 1000;
            } else {
                duration = Integer.parseInt(vasttype.getDuration().get(0));
            }

            media_start_url = vasttype.getTrackingByType(2).get(adCount);
            media_first_url = vasttype.getTrackingByType(3).get(adCount);
            media_mid_url = vasttype.getTrackingByType(4).get(adCount);
            media_third_url = vasttype.getTrackingByType(5).get(adCount);
            media_end_url = vasttype.getTrackingByType(6).get(adCount);

            media_clickprogress_url = vasttype.getExtensionsClickProgress().get(adCount);
            video_click = vasttype.getExtensionsVideoClick().get(adCount);
            endcard_progress = vasttype.getExtensionsEndcardProgress().get(adCount);
            endcard_imp = vasttype.getExtensionsImp().get(adCount);
            endcard_click = vasttype.getExtensionsClick().get(adCount);
            endcard_type = vasttype.getExtensionsClickType().get(adCount);
            clickThrough = vasttype.getExtensionsClickThrough().get(adCount);

            media_complete_url = vasttype.getExtensionsComplete().get(adCount);
            skip_use = Boolean.parseBoolean(vasttype.getExtensionsSkipUse().get(adCount));
            endcard_use = Boolean.parseBoolean(vasttype.getExtensionsEndcardUse().get(adCount));
            extArray = media_ext_url.split("\\^");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        prerollviewEgg();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        prerollviewEgg();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Tests the frequency cap of the ad at adCount, filling freq_total_count and
     * freq_current_count from fileStore. The cap string is '|'-separated, with its type in field
     * 0. With isCheck false, today's count is raised by one in memory for the caller to persist.
     * Returns true when no cap applies or the cap is not yet reached.
     */
    private boolean checkFrequency(boolean isCheck) {
        boolean checkFrequency = true;
        try {
            freq = vasttype.getExtensionsFrequency1().get(adCount);

            // A null frequency or the empty literal means the ad has no cap.
            if (freq == null || freq == "") {
                checkFrequency = true;
            } else {
                String prevDate, nextDate, todayDate;
                String type;
                ads_no = vasttype.getAdsNo().get(adCount);
                // Count files are grouped by "d", by "p", or otherwise by the media name.
                if (freq.split("\\|")[0].equals("d")) {
                    freqType = "d";
                } else if (freq.split("\\|")[0].equals("p")) {
                    freqType = "p";
                } else {
                    freqType = media;
                }

                type = freq.split("\\|")[0];
                Date today;
                today = new Date();
                prevDate = freq.split("\\|")[1];
                todayDate = protoFormat.format(today);
                nextDate = freq.split("\\|")[2];


                // For "d" the fields are start and end dates as yyyyMMdd and a limit. The dates
                // compare correctly as integers because that digit order matches calendar order.
                // Outside the window the method returns true at once, without reading any count.
                if (type.equals("d")) {
                    try {
                        freq_limit_count = Integer.parseInt(freq.split("\\|")[3]);
                        if (Integer.parseInt(prevDate) > Integer.parseInt(todayDate) || Integer.parseInt(nextDate) < Integer.parseInt(todayDate)) {
                            return true;
                        } else {
                            // result is the total count inside the window, and current_result is
                            // today's count; a null or empty value counts as 0.
                            String result = fileStore.readFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i", freq.split("\\|")[1], freq.split("\\|")[2]);
                            String current_result = fileStore.readTodayFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i");
                            if (result == null || result.equals("") || result == "") {
                                freq_total_count = 0;
                            } else {
                                freq_total_count = Integer.parseInt(result);
                            }

                            if (current_result == null || current_result.equals("") || current_result == "") {
                                freq_current_count = 0;
                            } else {
                                freq_current_count = Integer.parseInt(current_result);
                            }
                        }

                    } catch (IOException e) {
                        // A read failure creates the count file with "0" and reads it again, so a
                        // first-time ad starts at zero.
                        fileStore.writeFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i", "0");
                        try {
                            freq_total_count = Integer.parseInt(fileStore.readFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i", freq.split("\\|")[1], freq.split("\\|")[2]));
                            freq_current_count = Integer.parseInt(fileStore.readTodayFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i"));
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The ad passes while the total is 0 or below the limit: with a limit of 3, a
                    // total of 2 passes and a total of 3 is capped.
                    if (freq_total_count == 0 || freq_total_count < freq_limit_count) {
                        // A probe must not use up a view, so only a real request counts one more
                        // for today.
                        if (!isCheck) {
                            freq_current_count = freq_current_count + 1;
                        }
                        checkFrequency = true;
                    } else {
                        checkFrequency = false;
                    }
                } else if (type.equals("p")) {
                    try {
                        // For "p" the fields are a period value passed to readFreqFile1 and a
                        // limit.
                        freq_limit_count = Integer.parseInt(freq.split("\\|")[2]);
                        String result = fileStore.readFreqFile1(freqType, vasttype.getAdsNo().get(adCount), "i", Integer.parseInt(freq.split("\\|")[1]));
                        String current_result = fileStore.readTodayFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i");
                        if (result == null || result.equals("") || result == "") {
                            freq_total_count = 0;
                        } else {
                            freq_total_count = Integer.parseInt(result);
                        }

                        if (current_result == null || current_result.equals("") || current_result == "") {
                            freq_current_count = 0;
                        } else {
                            freq_current_count = Integer.parseInt(current_result);
                        }

                    } catch (IOException e) {
                        fileStore.writeFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i", "0");
                        try {
                            freq_total_count = Integer.parseInt(fileStore.readFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i", freq.split("\\|")[1], freq.split("\\|")[2]));
                            freq_current_count = Integer.parseInt(fileStore.readTodayFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i"));
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (freq_total_count == 0 || freq_total_count < freq_limit_count) {
                        if (!isCheck) {
                            freq_current_count = freq_current_count + 1;
                        }
                        checkFrequency = true;
                    } else {
                        checkFrequency = false;
                    }
                }
            }

        } catch (Exception e) {
        }

        // An exception thrown before a decision, such as a short cap string or a bad number,
        // leaves the result at true.
        return checkFrequency;
    }

    /**
     * Returns false when the ad at adCount has a cached creative whose size matches the server's,
     * moving adCount forward past ads whose media URL is empty or whose file is not cached. For
     * each file it misses, a download starts unless one is already running. An index past the end
     * throws inside the try block, which also gives true.
     */
    public boolean checkCreativeFile() {
        boolean noAdsFile = true;
        try {
            String mediaFileUrl = vasttype.getMediaFileUrl().get(adCount);

            if (TextUtils.isEmpty(mediaFileUrl)) {
                VLog.e("adsdk", "MediaFileUrl is NULL!!!");
                adCount++;
                noAdsFile = checkCreativeFile();
            } else {
                int countNum = mediaFileUrl.split("\\/").length;
                FileName = mediaFileUrl.split("\\/")[countNum - 1];

                // creativeFind blocks on a network size check, so this method must not run on the
                // main thread.
                boolean exist_file = creativeFind(mediaFileUrl, FileName);
                if (exist_file) {
                    VLog.e("adsdk", "파일이 존재함 " + FileName);
                    noAdsFile = false;
                } else {
                    VLog.e("adsdk", "파일이 없음 " + FileName);
                    if (adCount < vasttype.getMediaFileUrl().size()) {
                        VLog.e("[checkCreativeFile]");
                        if (!fileStore.checkDownaloading(mediaFileUrl)) {
                            fileStore.creativeDownload(mediaFileUrl, FileName);
                        }
                        // The last ad is not passed, so when every file is missing, adCount ends
                        // on the last index with noAdsFile still true.
                        if (adCount != vasttype.getMediaFileUrl().size() - 1) {
                            adCount++;
                            noAdsFile = checkCreativeFile();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return noAdsFile;
    }

    /**
     * Flags the device when a running service's process name contains a given substring, or when
     * the manufacturer string contains either of two substrings. The manufacturer test sits inside
     * the loop, so it runs only if at least one service is listed.
     */
    private boolean checkAbuse() {
        List<ActivityManager.RunningServiceInfo> listservice = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        int i = 0;
        for (i = 0; i < listservice.size(); i++) {
            if (listservice.get(i).process.indexOf("bluestack") != -1 || android.os.Build.MANUFACTURER.indexOf("Windroy") != -1 || android.os.Build.MANUFACTURER.indexOf("Genymotion") != -1) {
                isAbuse = true;
            }
        }
        return isAbuse;
    }

    /**
     * Builds the player view tree on the main thread: this, then w_main, then w_lineback, then
     * ad_view, then the SurfaceView, with the countdown frame above the video. It prepares the
     * player and, when skip is on, adds the buttons. It then starts the thread that posts
     * countdown messages every 500 ms.
     */
    public void prerollviewEgg() throws IOException {
        mZenleroResult = ZenleroResult.SKIP;
        w_main = new FrameLayout(mContext);
        w_main.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        ad_view = new FrameLayout(mContext);
        w_main.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        countdownView = new TextView(mContext);
        countdownView.setTypeface(Typeface.MONOSPACE);
        FrameLayout.LayoutParams textView_layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView_layout.gravity = 53;
        textView_layout.setMargins(0, 14, 9, 0);
        countdownView.setTextSize(16);

        frameCount = new FrameLayout(mContext);
        frameCount.setLayoutParams(textView_layout);

        countdownView.setPaintFlags(countdownView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        countdownView.setTextColor(Color.parseColor("#FFFFFF"));
        countdownView.setLayoutParams(textView_layout);
        frameCount.addView(countdownView);

        w_lineback = new LinearLayout(mContext);
        w_lineback.setOrientation(LinearLayout.VERTICAL);
        w_lineback.setVisibility(View.VISIBLE);
        android.widget.LinearLayout.LayoutParams lmParms = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        w_lineback.setBackgroundColor(0xFF000000);
        lmParms.weight = 1;
        w_lineback.setLayoutParams(lmParms);
        w_lineback.setGravity(Gravity.CENTER);

        // w_main must be attached before its children so that later removeView(w_lineback) and
        // removeAllViews calls find them in place.
        addView(w_main);
        w_main.addView(w_lineback);

        iPreview = new SurfaceView(mContext);
        iPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // The player must exist before readySurfaceview, because on API 14 and later that call
        // prepares it at once.
        readyMediaPlayer();

        ad_view.addView(iPreview, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        w_main.addView(frameCount);
        w_lineback.addView(ad_view);

        // The SurfaceView has not been laid out yet, so both values read 0 here.
        mVideoWidth = iPreview.getWidth();
        mVideoHeight = iPreview.getHeight();
        readySurfaceview(mVideoWidth, mVideoHeight);

        w_lineback.setVisibility(View.VISIBLE);
        iPreview.setVisibility(View.VISIBLE);

        // Runs after the synchronous prepare, so the player's video size is known and the layout
        // can be scaled to it.
        reArrangVideo();

        if (skip_use) {
            setVideoOnButtons();
        }

        // 재생 중 0.5초마다 남은 시간과 스킵 버튼 갱신 메시지를 보냄
        currentTimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            Message message = sHandler.obtainMessage();
                            // Message 0 is sent once, when fewer than 1000 ms remain: with
                            // duration 30000 and position 29200, 800 / 1000 = 0. webview_flag
                            // latches it. CountdownHandler ignores 0 for the skip images but still
                            // updates the text.
                            if (((duration - mPlayer.getCurrentPosition()) / 1000) == 0 && webview_flag == 0) {
                                webview_flag = 1;
                                message.what = 0;
                            } else {
                                message.what = 1;
                            }
                            sHandler.sendMessage(message);
                        }
                        // The loop ends only through an interrupt, which the stop paths send; the
                        // sleep then throws InterruptedException.
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    VLog.i("#DEBUG#", "Video Interrupted");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (currentTimeThread != null && !currentTimeThread.isAlive()) {
            currentTimeThread.start();
        }

    }


    /**
     * Sends the payment beacon at most once until initVariable clears isPayed; onCompletion calls
     * it so a fully watched ad is paid even if the timed rules did not fire.
     */
    private boolean payCheck() {
        if (!isPayed) {
            checkLog(media_end_url);
            isPayed = true;
        }
        return true;
    }

    /**
     * Reuses the static player after reset, or creates it, and routes every callback to this
     * instance; the flags are cleared so playMP waits for a fresh onPrepared.
     */
    private void readyMediaPlayer() {
        bVideo = false;
        bPrepared = false;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.setVolume(1, 1);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
    }

    /**
     * Attaches the player to the SurfaceView's holder. On API 14 and later the player is prepared
     * at once; older versions wait for surfaceCreated.
     */
    private void readySurfaceview(int _w, int _h) {
        mHolder = iPreview.getHolder();
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            prepareMP();
        }

        mHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A null holder marks the surface as gone; surfaceChanged uses that to reattach
                // the player and resume.
                mHolder = null;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (iPreview.getVisibility() == View.VISIBLE) {
                    isfirst = true;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        prepareMP();
                    }
                    try {
                        mPlayer.setDisplay(mHolder);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // After the surface is recreated, for example when the app returns to the
                // foreground, the player gets the new holder and resumes after 1 s through
                // restartAds.
                if (mHolder == null) {
                    mHolder = iPreview.getHolder();
                    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                    mPlayer.setDisplay(mHolder);

                    restartAds();

                }
            }
        });
    }

    /**
     * Loads the cached creative and prepares it synchronously, which fires onPrepared and starts
     * playback. It then starts impTimer. Any failure marks the result ERROR.
     */
    private void prepareMP() {
        try {
            if (mPlayer != null) {
                File f = new File(zenlero_file._MEDIA_PATH_ + "/" + FileName);
                VLog.e("adsdk", "[prepareMP] " + f.getAbsolutePath());
                FileInputStream inputStream = new FileInputStream(f);
                // MediaPlayer keeps its own reference to the descriptor, so closing the stream
                // right after setDataSource does not stop playback.
                mPlayer.setDataSource(inputStream.getFD());
                inputStream.close();
                mPlayer.prepare();

            }

            impTimer = null;
            // The timer runs 5 s past the ad length, ticking every 500 ms: for a 30000 ms ad it
            // lasts 35000 ms, about 70 ticks, each of which calls sendImpressionCheck while the
            // player is playing.
            impTimer = new CountDownTimer(duration + 5000, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        sendImpressionCheck();
                    }
                }

                // If the ad is still playing when the timer ends, for example after a pause, the
                // timer starts over so the milestones keep being checked.
                @Override
                public void onFinish() {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        impTimer.start();
                    }
                }
            }.start();
        } catch (Exception e1) {
            e1.printStackTrace();
            mZenleroResult = ZenleroResult.ERROR;
        }
    }

    /**
     * Starts the player only once both the size and prepared flags are set, and does nothing if it
     * is already playing.
     */
    private void playMP() {
        if (bVideo && bPrepared) {
            if (mPlayer.isPlaying()) {

            } else {
                try {
                    if (mPlayer != null) {
                        mPlayer.start();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Fixes the surface buffer to the video's size so frames are not stretched, then asks for a
     * new layout.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        bVideo = true;
        videoWidth = width;
        videoHeight = height;
        mHolder.setFixedSize(videoWidth, videoHeight);
        requestLayout();
    }

    /**
     * Playback starts here rather than in prepareMP, as soon as the synchronous prepare finishes;
     * a zero size leaves the surface size unchanged.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (mHolder != null && videoHeight > 0 && videoWidth > 0)
            mHolder.setFixedSize(videoWidth, videoHeight);

        bPrepared = true;
        bVideo = true;
        if (mp != null) {
            mp.start();
        }
    }

    /**
     * Converts "HH:MM:SS.fff" to a millisecond string: "00:00:15.000" gives "15000". Any other
     * form gives "".
     */
    @SuppressWarnings("unused")
    private String calcOffset(String str) {

        int h = 0;
        int m = 0;
        int s = 0;
        int total = 0;
        String offset = "";

        String[] dur = str.split("\\:");
        if (dur.length == 3) {
            h = Integer.parseInt(dur[0]) * 60 * 60;
            m = Integer.parseInt(dur[1]) * 60;
            s = Integer.parseInt(dur[2].split("\\.")[0]);
            total = (h + m + s);
            total *= 1000;
            offset = String.valueOf(total);
        }
        return offset;
    }

    /**
     * Returns whole seconds, truncated: 14999 ms gives 14, which is the unit the milestone checks
     * compare against.
     */
    private int getTime(int n) {
        int time = n / 1000;
        int hours = time / 3600;
        int minute = time % 3600;
        int seconds = minute % 60;
        int minutes = minute / 60;

        return n / 1000;
    }

    /**
     * Builds the click button at the bottom left and the stacked skip images at the bottom right.
     * All images are fetched through downloadImage, which blocks on network threads, so this call
     * waits for the downloads.
     */
    private void setVideoOnButtons() throws IOException {
        FrameLayout buttonLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        buttonLayout.setLayoutParams(buttonLayoutParams);

        LinearLayout ll = new LinearLayout(mContext);
        LinearLayout.LayoutParams linearp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(linearp);

        clickLayout = new LinearLayout(mContext);
        skipLayout = new LinearLayout(mContext);

        FrameLayout.LayoutParams skipLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams clickLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        skipLayoutParam.gravity = Gravity.BOTTOM | Gravity.END;
        skipLayoutParam.setMargins(0, 0, 9, 24);
        clickLayoutParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
        clickLayoutParam.setMargins(24, 0, 0, 24);

        String clickFileName = "/button/click.png";
        Bitmap clickBitmap = downloadImage(clickFileName);
        String skip5FileName = "/button/5_skip.png";
        Bitmap skip5Bitmap = downloadImage(skip5FileName);
        // Images are scaled by screen density. At 320 dpi or below, only the click image shrinks
        // to 0.8x. Between 320 and 560 the click image grows 1.2x and the skip image 1.5x: a
        // 100x40 click image at 480 dpi becomes 120x48. At 560 dpi and above the factors are 1.5x
        // and 2x. If either bitmap is missing, the sizes stay as wrap-content.
        if (clickBitmap == null || skip5Bitmap == null) {
            VLog.e("adsdk", "[setVideoOnButtons] : button image missing");
        } else if (dpi <= 320) {
            VLog.i("#DEBUG#", "dpi < 320");
            clickLayoutParam.width = (int) (clickBitmap.getWidth() * 0.8);
            clickLayoutParam.height = (int) (clickBitmap.getHeight() * 0.8);
        } else if (320 < dpi && dpi < 560) {

            clickLayoutParam.width = (int) (clickBitmap.getWidth() * 1.2);
            clickLayoutParam.height = (int) (clickBitmap.getHeight() * 1.2);

            skipLayoutParam.width = (int) (skip5Bitmap.getWidth() * 1.5);
            skipLayoutParam.height = (int) (skip5Bitmap.getHeight() * 1.5);
        } else {
            clickLayoutParam.width = (int) (clickBitmap.getWidth() * 1.5);
            clickLayoutParam.height = (int) (clickBitmap.getHeight() * 1.5);

            skipLayoutParam.width = skip5Bitmap.getWidth() * 2;
            skipLayoutParam.height = skip5Bitmap.getHeight() * 2;
            VLog.i("#DEBUG#", "dpi > 320");
        }
        VLog.i("#DEBUG#", "dpi : " + dpi);

        clickImageView = new ImageView(mContext);
        clickImageView.setLayoutParams(clickLayoutParam);
        clickImageView.setImageBitmap(clickBitmap);
        // Handles a tap on the click button: opens the landing target, settles the result,
        // notifies the host and tears down the player.
        clickImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    clickURL = new URL(clickThrough);
                    protocolType = clickURL.getProtocol();
                } catch (Exception e) {
                    protocolType = "deeplink";
                }

                // A click before the skip point and before payment sends the click-progress beacon
                // once; any other click sends the video-click beacon.
                if (skip_use && cardTrack_flag == 0 && isPayed == false) {
                    checkLog(media_clickprogress_url);
                    cardTrack_flag = 1;
                } else {
                    checkLog(video_click);
                }
                // setCallbackMessage must run before adcallbackmessage, so the result reflects the
                // seconds watched at the moment of the click.
                startLandingActivity(true);
                setCallbackMessage();
                adcallbackmessage(mZenleroResult);
                prerollEnding();
            }
        });

        clickLayout.addView(clickImageView);
        clickLayout.setVisibility(View.GONE);
        skipLayout.setLayoutParams(skipLayoutParam);

        clickLayout.setLayoutParams(clickLayoutParam);
        skip5ImageView = new ImageView(mContext);
        skip5ImageView.setLayoutParams(skipLayoutParam);
        skip5ImageView.setImageBitmap(skip5Bitmap);
        String skip4FileName = "/button/4_skip.png";
        Bitmap skip4Bitmap = downloadImage(skip4FileName);
        skip4ImageView = new ImageView(mContext);
        skip4ImageView.setLayoutParams(skipLayoutParam);
        skip4ImageView.setImageBitmap(skip4Bitmap);
        String skip3FileName = "/button/3_skip.png";
        Bitmap skip3Bitmap = downloadImage(skip3FileName);
        skip3ImageView = new ImageView(mContext);
        skip3ImageView.setLayoutParams(skipLayoutParam);
        skip3ImageView.setImageBitmap(skip3Bitmap);
        String skip2FileName = "/button/2_skip.png";
        Bitmap skip2Bitmap = downloadImage(skip2FileName);
        skip2ImageView = new ImageView(mContext);
        skip2ImageView.setLayoutParams(skipLayoutParam);
        skip2ImageView.setImageBitmap(skip2Bitmap);
        String skip1FileName = "/button/1_skip.png";
        Bitmap skip1Bitmap = downloadImage(skip1FileName);
        skip1ImageView = new ImageView(mContext);
        skip1ImageView.setLayoutParams(skipLayoutParam);
        skip1ImageView.setImageBitmap(skip1Bitmap);
        String skip0FileName = "/button/0_skip.png";
        Bitmap skip0Bitmap = downloadImage(skip0FileName);
        skip0ImageView = new ImageView(mContext);
        skip0ImageView.setLayoutParams(skipLayoutParam);
        skip0ImageView.setImageBitmap(skip0Bitmap);

        skip5ImageView.setVisibility(View.GONE);
        skip4ImageView.setVisibility(View.GONE);
        skip3ImageView.setVisibility(View.GONE);
        skip2ImageView.setVisibility(View.GONE);
        skip1ImageView.setVisibility(View.GONE);
        skip0ImageView.setVisibility(View.GONE);

        skipLayout.addView(skip5ImageView);
        skipLayout.addView(skip4ImageView);
        skipLayout.addView(skip3ImageView);
        skipLayout.addView(skip2ImageView);
        skipLayout.addView(skip1ImageView);
        skipLayout.addView(skip0ImageView);

        // Skip tap, active only once skip0 is visible. With an end card, it shows the card, sends
        // its impression once, and stops the player without notifying the host; the card's
        // closeEndcard or clickEvent reports later. Without an end card, it stops the player and
        // reports SKIP.
        skip0ImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setCallbackMessage();

                if (endcard_use) {
                    if (endcard_imp_flag == 0) {
                        endcard_imp_flag = 1;
                        checkLog(endcard_imp);
                    }

                    web.setVisibility(View.VISIBLE);

                    if (mPlayer != null) {
                        if (currentTimeThread != null && currentTimeThread.isAlive()) {
                            currentTimeThread.interrupt();
                        }
                        ads_no = "";
                        mPlayer.reset();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    iPreview.setVisibility(View.GONE);
                    removeView(w_lineback);
                } else {
                    if (mPlayer != null) {
                        if (currentTimeThread != null && currentTimeThread.isAlive()) {
                            currentTimeThread.interrupt();
                        }
                        ads_no = "";
                        mPlayer.reset();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    iPreview.setVisibility(View.GONE);
                    removeView(w_lineback);
                    adcallbackmessage(ZenleroResult.SKIP);

                }
            }
        });

        w_main.addView(clickLayout);
        w_main.addView(skipLayout);
    }

    /**
     * Scales the SurfaceView to the screen while keeping the video's aspect ratio. Orientation 1
     * fills the width, and any other value fills the height.
     */
    public void reArrangVideo() {
        if (mContext != null) {
            ViewGroup.LayoutParams lp = iPreview.getLayoutParams();

            int screen_width_value = this.getContext().getResources().getDisplayMetrics().widthPixels;
            int screen_height_value = this.getContext().getResources().getDisplayMetrics().heightPixels;

            if (mPlayer != null) {
                videoWidth = mPlayer.getVideoWidth();
                videoHeight = mPlayer.getVideoHeight();
            }

            // For a 1280x720 video on a screen 1080 pixels wide, the height becomes 720 * 1080 /
            // 1280 = 607. With no size known yet, the view takes the full screen height.
            if (mContext.getResources().getConfiguration().orientation == 1) {
                lp.width = screen_width_value;
                if (videoWidth > 0) {
                    lp.height = videoHeight * screen_width_value / videoWidth;
                } else {
                    lp.height = screen_height_value;
                }

            } else {
                if (videoHeight > 0) {
                    lp.width = videoWidth * screen_height_value / videoHeight;
                } else {
                    lp.width = screen_width_value;
                }
                lp.height = screen_height_value;
            }
        }

    }

    /**
     * Also reached after onError returns false. It settles the result, pays if not yet paid, hides
     * the video, and either shows the end card and sends its impression or reports the result
     * right away, then releases the player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        VLog.i("#DEBUG#", "onCompletion!!!");
        onCompletion_flag = 1;
        setCallbackMessage();

        payCheck();
        iPreview.setVisibility(View.GONE);

        if (web != null && endcard_use) {
            web.setVisibility(View.VISIBLE);
        }
        removeView(w_lineback);

        // If the end-card page failed to load, the result is reported at once instead of waiting
        // for the card's own callbacks.
        if (endcard_imp_flag == 0 && endcard_use) {
            if (isWebViewError()) {
                adsComplete();
            } else {
                checkLog(endcard_imp);
            }

        } else if (!endcard_use) {
            adsComplete();
        }
        wpreroll_stop();
    }

    /**
     * Resumes after 1 s on a separate thread and cancels the pause timer, so a resume within 10 s
     * prevents the ERROR report.
     */
    public void restartAds() {
        Thread startThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    if (mPlayer != null) {
                        mPlayer.start();
                        if (pauseTimer != null) {
                            pauseTimer.cancel();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        if (startThread != null && startThread.isAlive()) {
            startThread.interrupt();
        }
        startThread.start();
    }

    /**
     * Pauses playback and starts a 10 s timer that reports ERROR unless restartAds cancels it
     * first; nothing happens if the player is not playing.
     */
    public void pauseAds() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            pauseTimer = new CountDownTimer(10000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (mPlayer != null) {
                        adcallbackmessage(ZenleroResult.ERROR);
                    }
                }
            };
            pauseTimer.start();

            mPlayer.pause();
        }
    }

    /**
     * Called from impTimer every 500 ms while the ad plays. On the first tick it builds the hidden
     * end card. It then fires the 14-second payment rule and the milestone beacons, each latched
     * by its flag so it is sent once per play.
     */
    private void sendImpressionCheck() {
        try {
            if (mPlayer.isPlaying()) {
                currentDuration = mPlayer != null ? getTime(mPlayer.getCurrentPosition()) : 0;
                // The end card is built early, during playback, so the page has loaded by the time
                // completion or a skip shows it.
                if (endcard_flag == 0 && endcard_use) {
                    endcard_flag = 1;
                    if (endcard_type.equals("type1-1") || endcard_type.equals("type1-2")) {
                        packageName = extArray.length > 1 ? extArray[1] : null;
                    } else {
                        packageName = extArray.length > 1 ? extArray[1] : null;
                    }
                    if (packageName == null) {
                        packageName = "";
                    }

                    strPackageName = packageName;

                    // The page calls back through the JavaScript bridge named "Android", so
                    // JavaScript must be on before the page loads.
                    web = new FrameLayout(mContext);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(new AndroidBridge(mContext), "Android");
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                    }
                    if (android.os.Build.VERSION.SDK_INT >= 19 && useDebugMode) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                    webView.clearCache(true);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.setWebViewClient(new EndCardPopup(packageName, endcard_type));
                    webView.setWebChromeClient(new WebChromeClient() {
                    });

                    VLog.e("WebView  : " + marketURL + strPackageName);
                    // The loader's post-execute step posts the form data to the end-card page; the
                    // store URL is only passed to its constructor.
                    htmlDownloader = new DownloadHtml(marketURL + strPackageName);
                    if (htmlDownloader != null && htmlDownloader.getStatus() == AsyncTask.Status.RUNNING) {
                        htmlDownloader.cancel(true);
                    }
                    htmlDownloader.execute();
                    FrameLayout.LayoutParams webviewparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    webviewparams.gravity = Gravity.CENTER;
                    web.setLayoutParams(webviewparams);

                    w_main.addView(web);
                    web.addView(webView);
                    // INVISIBLE keeps the card laid out and loading without showing it;
                    // onCompletion or the skip tap makes it visible.
                    web.setVisibility(View.INVISIBLE);
                }
                // With skip on, the payment beacon is sent when the whole-second position is
                // exactly 14, unless it was already sent.
                if (skip_use && skip_flag == 0 && (currentDuration == 14) && isPayed == false) {
                    skip_flag = 1;
                    checkLog(media_end_url);
                    isPayed = true;
                }
                // Only one milestone can fire per tick because of the else-if chain, but two ticks
                // fall in each second, so each one gets a chance. For a 30000 ms ad: start at 0 s,
                // first at 30/4 = 7 s, mid at 15 s, third at 90/4 = 22 s, end at 29 s.
                if (currentDuration == 0 && start_flag == 0) {
                    start_flag = 1;
                    checkLog(media_start_url);
                } else if (currentDuration == Math.floor(duration / 1000 / 4) && first_flag == 0) {
                    first_flag = 1;
                    checkLog(media_first_url);
                } else if (currentDuration == Math.floor(duration / 1000 / 2) && mid_flag == 0) {
                    mid_flag = 1;
                    checkLog(media_mid_url);
                } else if (currentDuration == Math.floor((duration / 1000) * 3 / 4) && third_flag == 0) {
                    third_flag = 1;
                    checkLog(media_third_url);
                } else if (currentDuration == (Math.floor(duration / 1000) - 1) && end_flag == 0) {
                    // When skip is off, the payment beacon is sent here, one second before the
                    // end; the completion beacon is sent in both cases.
                    end_flag = 1;
                    if (!skip_use && !isPayed) {
                        checkLog(media_end_url);
                        isPayed = true;
                    }
                    checkLog(media_complete_url);
                }
            } else {
                if (currentTimeThread != null && currentTimeThread.isAlive()) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the local file exists and its length equals the server's Content-Length
     * for the URL. The size request runs on a thread that is joined at once, so the caller blocks
     * for the whole request. If the request fails, the server size stays 0, and only an existing
     * empty file would match.
     */
    public boolean creativeFind(final String fileURL, String creName) {

        try {

            String FileName;

            if (creName.split("\\.")[1].equals("mp4")) {
                FileName = zenlero_file._MEDIA_PATH_ + "/" + creName;
            } else {
                FileName = zenlero_file._MEDIA_PATH_ + "/" + creName;
            }


            File file = new File(FileName);

            fileCheckThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int webSize = 0;
                    fileSize = 0;
                    try {
                        URL url = new URL(fileURL);
                        VLog.e("[request] " + fileURL);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        if (conn != null) {
                            conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
                            conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
                            conn.setDoOutput(false);
                            // A status other than 200 leaves the size at 0, so the cached file is
                            // treated as not matching.
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                webSize = conn.getContentLength();
                            }
                            conn.disconnect();
                        }
                        fileSize = webSize;
                        VLog.e("[response] fileSize " + fileSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                if (fileCheckThread != null && !fileCheckThread.isAlive()) {
                    fileCheckThread.start();
                    fileCheckThread.join();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            VLog.e("adsdk", "[fileSize] : " + file.length() + "   server size : " + fileSize);
            return file.exists() && file.length() == fileSize;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                return false;
            }
        }

        return false;
    }

    /**
     * Returns a button bitmap from the memory cache, or fetches it from the button host plus the
     * path on a daemon thread and waits for it. A failed download returns null and is not cached,
     * so the next call tries again.
     */
    private Bitmap downloadImage(String path) {
        Bitmap bitmap = getBitmapFromMemCache(path);

        if (bitmap != null)
            VLog.e("adsdk", "[downloadImage] : Using Cache");
        else {
            File file = fileStore.getButtonPath(path);
            if (file.exists()) {
            }
            CreativeUrlThread thread = new CreativeUrlThread(zenlero_constant.host("https://cdn.vendor.example") + path);
            thread.setDaemon(true);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            VLog.e("adsdk", "[downloadImage] : Download Finish");
            bitmap = thread.getResult();
            addBitmapToMemoryCache(path, bitmap);
        }

        return bitmap;
    }

    /**
     * Returns true when mobile or Wi-Fi is connected. Any exception, such as a null activity or a
     * missing network type, also returns true, so beacons are still attempted.
     */
    public boolean getCheckNetwordState() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo state_3g = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo state_wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (state_3g.isConnected() || state_wifi.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
    }


    /**
     * Stops the timers and the tracking thread, empties w_main while leaving it attached, and
     * releases the player; the host still has to be told through adcallbackmessage.
     */
    public void prerollEnding() {
        if (impTimer != null) {
            impTimer.cancel();
        }
        if (w_main != null) {
            w_main.removeAllViews();
        }
        if (track != null && track.isAlive()) {
            track.interrupt();
        }
        wpreroll_stop();
    }

    /**
     * Reports the current result; adcallbackmessage then clears views and flags.
     */
    public void adsComplete() {
        adcallbackmessage(mZenleroResult);
    }

    /**
     * Async step whose background part does nothing; the work happens in onPostExecute on the main
     * thread, which posts the end-card form to the WebView.
     */
    class DownloadHtml extends AsyncTask<Integer, Integer, Integer> {
        StringBuilder htmltxt = new StringBuilder();
        String html_url;

        DownloadHtml(String url) {
            html_url = url;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return null;
        }

        /**
         * Type1 cards receive version, ad number, package, media and slot; other types also
         * receive the two end-card image values from extArray, as empty strings when they are
         * absent. The page path is chosen by endcard_type.
         */
        @Override
        protected void onPostExecute(Integer result) {
            try {
                String postData = "";
                if (endcard_type.equals("type1-1") || endcard_type.equals("type1-2")) {
                    postData = "version=" + com.zenlero.sdk.core.zenlero_constant.SDK_VERSION + "&ads_no=" + vasttype.getAdsNo().get(adCount) + "&package=" + strPackageName + "&media=" + media + "&slot=" + slot;
                } else {
                    postData = "version=" + com.zenlero.sdk.core.zenlero_constant.SDK_VERSION + "&ads_no=" + vasttype.getAdsNo().get(adCount) + "&package=" + strPackageName + "&media=" + media + "&slot=" + slot + "&endcardImg1=" + (extArray.length > 0 ? extArray[0] : "") + "&endcardImg2=" + (extArray.length > 2 ? extArray[2] : "");
                }
                String endCardUrl = zenlero_constant.host("http://ads.vendor.example/card/android/") + endcard_type + "/index.html";
                VLog.e("[EndCard Url] " + endCardUrl);
                VLog.e("[EndCard postData] " + postData);

                webView.postUrl(endCardUrl, postData.getBytes());
            } catch (Exception e) {
                VLog.i("#DEBUG#", "webview error");
            }
        }
    }

    /**
     * Keeps end-card navigation inside the WebView and tracks whether the latest load failed.
     */
    class EndCardPopup extends WebViewClient {
        String strPackageName = "";
        String strEndCardType = "";

        EndCardPopup(String packageName, String endCardType) {
            strPackageName = packageName;
            strEndCardType = endCardType;
        }

        @Override
        public void onPageFinished(WebView webview, String paramUrl) {
            super.onPageFinished(webview, paramUrl);
        }

        /**
         * Each new page load clears the error flag, so only a failure of the current page counts.
         */
        @Override
        public void onPageStarted(WebView webview, String parmaUrl, android.graphics.Bitmap favicon) {
            super.onPageStarted(webView, parmaUrl, favicon);
            isWebViewError = false;        // reset
        }

        /**
         * Returning true after loading the URL here keeps links inside the end card rather than
         * sending them to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String paramUrl) {
            webview.loadUrl(paramUrl);
            return true;
        }

        /**
         * This overload exists only on API 23 and later, so older devices never set the error
         * flag.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            isWebViewError = true;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Marks the result ERROR; returning false makes MediaPlayer call onCompletion next, which
     * keeps ERROR because setCallbackMessage leaves it unchanged.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mZenleroResult = ZenleroResult.ERROR;
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Pauses without the 10 s ERROR timer that pauseAds starts.
     */
    public void wpreroll_pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Stops the polling thread and releases the static player; calling it again is harmless,
     * because the null check skips the work.
     */
    public void wpreroll_stop() {
        try {
            if (mPlayer != null) {
                if (currentTimeThread != null && currentTimeThread.isAlive()) {
                    currentTimeThread.interrupt();
                }
                ads_no = "";
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like prerollEnding, but it removes every child of this view, so w_main itself is detached.
     */
    public void removeAllview() {
        if (impTimer != null) {
            impTimer.cancel();
        }
        if (w_main != null) {
            this.removeAllViews();
        }
        if (track != null && track.isAlive()) {
            track.interrupt();
        }
        wpreroll_stop();
    }

    public void setOnZenleroListener(onZenleroListener listner) {
        mZenleroListner = listner;
    }

    /**
     * Posts teardown and notification to the main thread: it removes the views, releases the
     * player and resets the flags before the listener sees the result, so the host can start a new
     * ad from the callback.
     */
    @Override
    public void adcallbackmessage(final ZenleroResult msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeAllview();
                initVariable();
                VLog.d("adsdk", "[adcallbackmessage]" + msg.name());
                if (mZenleroListner != null) {
                    mZenleroListner.adcallbackmessage(msg);
                }
            }
        });
    }

    /**
     * Uses integer density buckets: at 480 dpi, 480 / 160 = 3, so 10 dp gives 30 px; at 240 dpi
     * the ratio truncates to 1.
     */
    public int getDpToPixel(int dp) {
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Queues a beacon URL and immediately tries to send the head of the queue.
     */
    public void checkLog(String tagURL) {
        mLogUrlList.add(tagURL);
        requestLog();
    }

    /**
     * Sends one URL from the head of the queue on a daemon thread; a successful send calls back
     * here to send the next one.
     */
    private synchronized void requestLog() {
        if (mLogUrlList.size() > 0) {
            String tagURL = mLogUrlList.remove(0);

            AdTagThread thread = new AdTagThread(tagURL);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Sends one beacon with GET; statuscode is 200 on success and 404 for any other outcome,
     * including no network.
     */
    public class AdTagThread extends Thread {
        HttpURLConnection conn;
        int statuscode = 404;
        String adurl = "";

        public AdTagThread(String url) {
            adurl = url;
        }

        @Override
        public void run() {
            try {
                if (getCheckNetwordState()) {
                    URL url = new URL(adurl);
                    VLog.e("[AdTag reqeust] " + adurl);
                    conn = (HttpURLConnection) url.openConnection();
                    if (conn != null) {
                        conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
                        conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("GET");
                        int resCode = conn.getResponseCode();
                        VLog.e("[AdTag response] code : " + resCode);
                        if (resCode == HttpURLConnection.HTTP_OK) {
                            statuscode = 200;
                        } else {
                            statuscode = 404;
                        }
                    } else {
                        statuscode = 404;
                    }
                } else {
                    statuscode = 404;
                }
            } catch (Exception e) {
                statuscode = 404;
            }
            // Success moves on to the next queued URL; failure puts the URL back at the head, so
            // the next checkLog sends it again first.
            if (statuscode == 200) {
                requestLog();
            } else {
                mLogUrlList.add(0, adurl);
            }
        }

        public int getResult() {
            return statuscode;
        }
    }

    /**
     * Sends a single GET and logs its status, without retry and without touching the beacon queue.
     */
    class TrackingThread extends Thread {
        String tracking;

        TrackingThread(String param) {
            tracking = param;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(tracking);
                VLog.e("[Tracking request] : " + tracking);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
                    conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("GET");
                    int resCode = conn.getResponseCode();
                    VLog.e("[Tracking response] code : " + resCode);
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads and decodes one image; getResult is only meaningful after join, and it is null
     * when the request or the decode fails.
     */
    public class CreativeUrlThread extends Thread {
        StringBuilder urlBuffer = new StringBuilder();
        String creURL = "";
        Bitmap result = null;

        public CreativeUrlThread(String url) {
            this.urlBuffer = new StringBuilder();
            this.creURL = url;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            int nSize = 0;
            BufferedInputStream bis = null;

            try {
                URL url = new URL(creURL);

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
                conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");

                nSize = conn.getContentLength();
                // With a known Content-Length the buffer is sized to the whole image; otherwise
                // the default buffer size is used.
                bis = nSize > 0 ? new BufferedInputStream(conn.getInputStream(), nSize) : new BufferedInputStream(conn.getInputStream());

                result = BitmapFactory.decodeStream(bis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        public Bitmap getResult() {
            return result;
        }
    }

    /**
     * Runs on the looper of the thread that called setPlay, taking messages from the polling
     * thread; it works only while the player exists and the countdown is visible.
     */
    class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null && mPlayer != null && countdownView.getVisibility() == View.VISIBLE) {
                if (skip_use) {
                    switch (msg.what) {
                        case 0:
                            break;
                        case 1:
                            // skip_cnt counts down from the whole seconds played: at position 2300
                            // ms it is 5 - 2 = 3, which shows the 3 image; from 5 s on it is 0 or
                            // below, which shows the tappable skip image and the click button.
                            skip_cnt = 5 - (mPlayer.getCurrentPosition() / 1000);
                            if (skip_cnt == 5) {
                                skip4ImageView.setVisibility(View.GONE);
                                skip3ImageView.setVisibility(View.GONE);
                                skip2ImageView.setVisibility(View.GONE);
                                skip1ImageView.setVisibility(View.GONE);
                                skip0ImageView.setVisibility(View.GONE);
                                clickLayout.setVisibility(View.GONE);
                                skip5ImageView.setVisibility(View.VISIBLE);

                            } else if (skip_cnt == 4) {
                                skip5ImageView.setVisibility(View.GONE);
                                skip3ImageView.setVisibility(View.GONE);
                                skip2ImageView.setVisibility(View.GONE);
                                skip1ImageView.setVisibility(View.GONE);
                                skip0ImageView.setVisibility(View.GONE);
                                clickLayout.setVisibility(View.GONE);
                                skip4ImageView.setVisibility(View.VISIBLE);

                            } else if (skip_cnt == 3) {
                                skip5ImageView.setVisibility(View.GONE);
                                skip4ImageView.setVisibility(View.GONE);
                                skip2ImageView.setVisibility(View.GONE);
                                skip1ImageView.setVisibility(View.GONE);
                                skip0ImageView.setVisibility(View.GONE);
                                clickLayout.setVisibility(View.GONE);
                                skip3ImageView.setVisibility(View.VISIBLE);

                            } else if (skip_cnt == 2) {
                                skip5ImageView.setVisibility(View.GONE);
                                skip4ImageView.setVisibility(View.GONE);
                                skip3ImageView.setVisibility(View.GONE);
                                skip1ImageView.setVisibility(View.GONE);
                                skip0ImageView.setVisibility(View.GONE);
                                clickLayout.setVisibility(View.GONE);
                                skip2ImageView.setVisibility(View.VISIBLE);

                            } else if (skip_cnt == 1) {
                                skip5ImageView.setVisibility(View.GONE);
                                skip4ImageView.setVisibility(View.GONE);
                                skip3ImageView.setVisibility(View.GONE);
                                skip2ImageView.setVisibility(View.GONE);
                                skip0ImageView.setVisibility(View.GONE);
                                clickLayout.setVisibility(View.GONE);
                                skip1ImageView.setVisibility(View.VISIBLE);

                            } else {
                                skip5ImageView.setVisibility(View.GONE);
                                skip4ImageView.setVisibility(View.GONE);
                                skip3ImageView.setVisibility(View.GONE);
                                skip2ImageView.setVisibility(View.GONE);
                                skip1ImageView.setVisibility(View.GONE);
                                clickLayout.setVisibility(View.VISIBLE);
                                skip0ImageView.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
                // Shows the whole seconds left followed by the seconds unit: 30000 - 12400 gives
                // 17.
                countdownView.setText(((duration - mPlayer.getCurrentPosition()) / 1000) + "초");
            }

        }
    }

    /**
     * Object exposed to the end-card page as "Android". Its methods are called on a WebView
     * thread, so each one posts its work to the main thread.
     */
    private class AndroidBridge {
        Context thisContext;

        AndroidBridge(Context c) {
            thisContext = c;
        }

        /**
         * End-card click: types 1 and 2 open the landing target with the new-window extra, type 3
         * without it, and any other type only tears down. In every case the current result is then
         * reported.
         */
        @JavascriptInterface
        public void clickEvent() {
            mHandler.post(new Runnable() {
                public void run() {
                    if (skip_use && isPayed == false) {
                        if (currentDuration < 14) {
                        }
                    }
                    try {
                        clickURL = new URL(clickThrough);
                        VLog.e("[ClickThrough]  : " + clickThrough);
                        VLog.e("[protocalType] : " + clickURL.getProtocol());
                        protocolType = clickURL.getProtocol();
                    } catch (Exception e) {
                        protocolType = "deeplink";
                    }

                    if (endcard_type.equals("type1-1") || endcard_type.equals("type1-2")) {
                        landingWebBrowser(true);
                    } else if (endcard_type.equals("type2") || endcard_type.equals("type2-1") || endcard_type.equals("type2-2")) {
                        landingWebBrowser(true);
                    } else if (endcard_type.equals("type3") || endcard_type.equals("type3-1") || endcard_type.equals("type3-2")) {
                        landingWebBrowser(false);
                    } else {
                        prerollEnding();
                    }

                    adcallbackmessage(mZenleroResult);
                }
            });
        }

        /**
         * Replays the same ad: request_flag 1 makes setPlay reuse the loaded fields,
         * endcard_imp_flag 1 stops a second end-card impression, and ads_no names the ad for the
         * next request.
         */
        @JavascriptInterface
        public void rePlay() {
            mHandler.post(new Runnable() {
                public void run() {
                    ads_no = "&ads_no=" + vasttype.getAdsNo().get(adCount);
                    webView.setVisibility(View.INVISIBLE);
                    w_main.removeAllViews();

                    removeView(w_main);
                    request_flag = 1;
                    endcard_imp_flag = 1;
                    endcard_flag = 0;
                    webview_flag = 0;
                    download_flag = 0;
                    try {
                        setPlay();
                    } catch (Exception e) {
                        VLog.i("#DEBUG#", "ads_player Exception");
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Close button on the card: removes the card, resets the flags, reports the result, then
         * releases the player and clears w_main.
         */
        @JavascriptInterface
        public void closeEndcard() {
            mHandler.post(new Runnable() {
                public void run() {
                    removeView(webView);
                    removeView(web);
                    initVariable();
                    adsComplete();
                    onCompletion_flag = 0;
                    prerollEnding();
                }
            });
        }

        /**
         * Sends the end-card click beacon once per play, opens the landing target and tears down
         * playback.
         */
        private void landingWebBrowser(boolean newWindow) {
            if (cardTrack_flag == 0) {
                checkLog(endcard_click);
                cardTrack_flag = 1;
            }
            startLandingActivity(newWindow);
            prerollEnding();
        }

    }

    private void startLandingActivity(boolean newWindow) {
        PackageManager pm = getContext().getPackageManager();
        VLog.e("adsdk", "startLandingActivity : " + clickThrough);

        try {
            if (protocolType.equals("http") || protocolType.equals("https")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough));
                intent.setPackage("com.android.chrome");
                if (newWindow) {
                    Bundle b = new Bundle();
                    b.putBoolean("new_window", true);
                    intent.putExtras(b);
                }
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 암시적 인텐트 리졸빙
                if (intent.resolveActivity(pm) != null) {
                    mContext.startActivity(intent);
                } else {
                    String url = clickThrough;
                    if (url.startsWith("tel:")) {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    } else if (url.startsWith("sms:")) {
                        // ACTION_SENDTO with the sms: data opens a message composer addressed to
                        // that number.
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    } else if (url != null && url.startsWith("intent://")) {
                        // The intent URI is parsed; if its package can be launched, the parsed
                        // intent is started, and otherwise the store page for that package is
                        // opened.
                        try {
                            Intent intent2;
                            intent2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(intent2.getPackage());
                            if (existPackage != null) {
                                existPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent2);
                            } else {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id=" + intent2.getPackage()));
                                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(marketIntent);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else if (url != null && url.startsWith("market://")) {
                        // market: links are parsed and started directly; a parse failure is logged
                        // and nothing opens.
                        try {
                            Intent intent2;
                            intent2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (intent2 != null) {
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent2);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                // Covers a missing browser package or a null protocolType: a generic view intent
                // is tried, and its failure is ignored.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Resets every per-play latch, the ads_no fragment and the static isPayed, so the next play
     * fires its beacons again.
     */
    private void initVariable() {
        start_flag = 0;
        first_flag = 0;
        mid_flag = 0;
        third_flag = 0;
        end_flag = 0;
        endcard_flag = 0;
        webview_flag = 0;
        download_flag = 0;
        request_flag = 0;
        endcard_imp_flag = 0;
        cardTrack_flag = 0;
        progress_flag = 0;
        reward_flag = 0;
        skip_flag = 0;
        ads_no = "";
        isPayed = false;
        onCompletion_flag = 0;
    }

    /**
     * Chooses the result unless it is already ERROR. With skip on, ads over 60 s succeed once 60 s
     * have been watched, and shorter ads succeed only on completion. With skip off the result is
     * always SUCCESS. For example, skipping a 30 s ad at 20 s gives SKIP, while a 90 s ad clicked
     * at 61 s gives SUCCESS.
     */
    public void setCallbackMessage() {
        if (mZenleroResult != ZenleroResult.ERROR) {
            if (skip_use && Math.floor(duration / 1000) > 60 && currentDuration >= 60) {
                mZenleroResult = ZenleroResult.SUCCESS;
            } else if (skip_use && Math.floor(duration / 1000) <= 60 && onCompletion_flag == 1) {
                mZenleroResult = ZenleroResult.SUCCESS;
            } else if (!skip_use) {
                mZenleroResult = ZenleroResult.SUCCESS;
            } else {
                mZenleroResult = ZenleroResult.SKIP;
            }
            VLog.i("set CallBack : " + mZenleroResult.name());
        }
    }

    /**
     * yyyyMMdd form of today's date, compared as an integer against the frequency window in
     * checkFrequency.
     */
    SimpleDateFormat protoFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Rebuilds the ad request URL without the vendor parameter and with a bare "&ads_no" marker in
     * place of the fragment.
     */
    public String getReportingParams() {
        String s = android.os.Build.MODEL;
        String model = "";
        try {
            model = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
        }
        return server_url + media + "/" + slot + UUID + "?xml=" + _CALLTYPE_ + "&cat2=" + cate2 + "&ads_no" + addQuery + "&osv=" + android.os.Build.VERSION.RELEASE + "&device=" + model + "&vdid=" + adid + "&sdk=" + com.zenlero.sdk.core.zenlero_constant.SDK_VERSION + "&ac=10";
    }

    /**
     * Keeps the first bitmap stored for a key and ignores null bitmaps, so a failed download can
     * be retried.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && getBitmapFromMemCache(key) == null) {
            if (bitmap != null)
                mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * An empty key returns null without touching the cache.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return TextUtils.isEmpty(key) ? null : mMemoryCache.get(key);
    }

    /**
     * True only when the end-of-video message has been handled (webview_flag 1) and the last page
     * load reported an error.
     */
    public boolean isWebViewError() {
        return webview_flag == 1 && isWebViewError;
    }

    /**
     * Result of checkAvailableAd; sendAdCheckCallback delivers exactly one of these two calls per
     * check, on the main thread.
     */
    interface adStateListener {
        void onBackgoundAdReady();

        void onBackgoundNoAd();
    }
}
