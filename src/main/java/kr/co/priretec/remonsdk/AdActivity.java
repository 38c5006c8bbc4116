/*
 * Shows a full-screen interstitial ad that is built in code from an InterstitialObject passed as
 * an intent extra. onCreate copies that object's fields and then builds a FrameLayout root. The
 * root holds a centered content layout and, on top of it, a close-button layer. If both link and
 * tel are null, the ad is an HTML page in an AdWebView; otherwise it is a 320x480 dp image loaded
 * from the app's files directory, with a logo overlay and an optional auto-close timer. Taps, page
 * events and lifecycle callbacks report through a lazily created AdStateUtil that carries the
 * shared listener, and the close, back and timer paths each stop the shared AdTimer, unregister
 * the install receiver and destroy the web view before finishing.
 */
package kr.co.priretec.remonsdk;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADState;
import kr.co.priretec.remonsdk.common.InterstitialObject;
import kr.co.priretec.remonsdk.receiver.RemonInstallReceiver;
import kr.co.priretec.remonsdk.util.AdStateUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

public class AdActivity extends Activity
{
	static final String logTag = AdActivity.class.getSimpleName();
	
	private FrameLayout rootLayout = null;				//root framelayout
    private RelativeLayout contentLayout = null;		//ad container layout
    private RelativeLayout imageContainer = null;
    private RelativeLayout closeButtonLayout = null;	//close button container
    private Button closeButton = null;					//close button
    private ImageView logoView = null;					//logo view
    private ImageView adImageView = null;				//default ad
    private AdWebView webView = null;								//html ad	
    private Drawable adImageDrawable = null;			//default ad image
    
    /**
     * Null together with tel selects the HTML branch in onCreate. For HTML ads it is later
     * replaced by the loaded page URL or the tapped landing target, and a logo tap overwrites it
     * with the logo link.
     */
    String link = null;									//landing url string
    String tel = null;									//tel string
    private boolean autoClose = false;					//이미지 자동 종료 여부
    
    /**
     * Replaced from the InterstitialObject only when autoClose is true; otherwise it keeps this
     * default and no timer is started.
     */
    private int autoCloseTime = 10;						//기본 10(s) 이후 자동 종료
    
    private String sdkLog = null;						//SDK Message Log Flag
	private String bgColor = null;						//ad page backgroud color
	private int spareInt;								//spare handler 크기 
	
	private String adHtml = null;						//default html Ad message
	
	/**
	 * These four install fields must all be non-null for registerInstallReceiver to register a
	 * receiver and report the ad as a CPI ad.
	 */
	private String installAppPkgName = null;			//install app package name in Property
	private String installAppKey = null;				//app key in Property
	private String adNum= null;							//ad num in Property
	private String sizeCode = null;						//size code in Property
	
	/**
	 * Created on first use by getStateUtil; go through that method rather than reading the field,
	 * which may still be null.
	 */
	private AdStateUtil stateUtil = null;				//Global state utilities
	private RemonInstallReceiver installReceiver = null;//App Install Check Receiver
	
	private Handler spareHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = this.getIntent();
		listener = AdSharedListener.sharedListener().getListener();
		
		// The intent must carry this extra, since every getter below is called on the result
		// without a null check.
		InterstitialObject object = (InterstitialObject)intent.getSerializableExtra("AdInterstitialObject");
		link = object.getLink();
		tel = object.getTel();
		autoClose = object.isAutoClose();
		sdkLog = object.getSdkLog();
		bgColor = object.getBgcolor();
		adHtml = object.getAdHtml();
		installAppPkgName = object.getInstallAppPkgName();
		installAppKey = object.getInstallAppKey();
		adNum = object.getAdNum();
		sizeCode = object.getSizeCode();
		
		// The listener and log flag are handed to the state utility before any updateState call,
		// so states set while building the views reach the listener.
		getStateUtil().setAdListener(listener);
		getStateUtil().setSDKLog(sdkLog);
		
		if(autoClose)
			autoCloseTime = object.getAutoCloseTime();
        
        ContextWrapper cw = new ContextWrapper(this);
        String internalPath = cw.getFilesDir().getAbsolutePath();
        // The result comes from a constructor and so is never null here, which means the null
        // check in initImageView passes even when the file cannot be decoded.
        adImageDrawable = new BitmapDrawable(getResources(), internalPath+"/adimage");
		
		// Order matters: the root, the image container and the content layout must exist before
		// initWebView or initImageView adds views into them.
		initRootLayout();
		
		initImageContainer();
		initContentLayout();
		if(link == null && tel == null)//init html ad view
		{
			Log.getInstance().e(logTag, "---------- HTML Ad ----------");
			initWebView();
		}
		else//init default ad view
		{
			Log.getInstance().e(logTag, "---------- Default Ad ----------");
			initImageView();
			initLogoView();

			// The timer runs only for the image ad; in the HTML ad, page and URL callbacks stop
			// the shared timer instead.
			startAutoCloseTimer();

			// An image ad counts as loaded at once, whereas an HTML ad reports AdLoaded only from
			// onPageFinished.
			updateState(AdConstant.ADState.AdLoaded);
		}
		// Added before initCloseButton adds its layer, so the close button is drawn above the ad,
		// because a FrameLayout draws later children on top.
		rootLayout.addView(contentLayout);
		
		initCloseButton();
		
		setContentView(rootLayout);
	}
	
	/**
	 * Re-reads the same intent extra and refills the same fields as the first half of onCreate,
	 * replacing the listener and the drawable, but builds no views.
	 */
	private void loadAdData()
	{
		Intent intent = this.getIntent();
		listener = AdSharedListener.sharedListener().getListener();
		
		InterstitialObject object = (InterstitialObject)intent.getSerializableExtra("AdInterstitialObject");
		link = object.getLink();
		tel = object.getTel();
		autoClose = object.isAutoClose();
		sdkLog = object.getSdkLog();
		bgColor = object.getBgcolor();
		adHtml = object.getAdHtml();
		installAppPkgName = object.getInstallAppPkgName();
		installAppKey = object.getInstallAppKey();
		adNum = object.getAdNum();
		sizeCode = object.getSizeCode();
		
		getStateUtil().setAdListener(listener);
		getStateUtil().setSDKLog(sdkLog);
		
		if(autoClose)
			autoCloseTime = object.getAutoCloseTime();
        
        ContextWrapper cw = new ContextWrapper(this);
        String internalPath = cw.getFilesDir().getAbsolutePath();
        adImageDrawable = new BitmapDrawable(getResources(), internalPath+"/adimage");
	}
	/**
	 * Passes AdTimer a Handler whose handleMessage performs the full teardown and then finishes
	 * the activity. The no-argument Handler binds to the calling thread's Looper, which is the
	 * main thread when this is called from onCreate.
	 */
	final void startAutoCloseTimer()
	{
		if(autoClose)//start auto close timer
        {
			// Captured so the anonymous Handler can finish this activity after tearing down the
			// timer, the receiver and the web view.
			final AdActivity activity = this;
        	AdTimer.getInstance().start(autoCloseTime, new Handler(){
        		@Override
        		public void handleMessage(Message msg)
        		{
        			AdTimer.getInstance().stop();
    				AdTimer.releaseInstance();
    				
    				updateState(AdConstant.ADState.AdStop);
    				unregisterInstallReceiver();
    				releaseWebView();
    				
    				activity.finish();
    				super.handleMessage(msg);
        		}
        	}, true);
        }
	}
	
	private void initRootLayout()
	{
		//root layout
		rootLayout = new FrameLayout(this);
		// An unparseable bgColor makes Color.parseColor throw IllegalArgumentException; a null
		// value keeps the default background.
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		if(bgColor != null)
			rootLayout.setBackgroundColor(Color.parseColor(bgColor));
	}
	
	private void initImageContainer()
	{
		imageContainer = new RelativeLayout(this);
    	// 320x480 dp is converted to pixels by RemonUtil.DPToPX and matches the size of both the
    	// web view and the image view.
    	imageContainer.setLayoutParams(new LayoutParams(RemonUtil.DPToPX(this, 320),RemonUtil.DPToPX(this, 480)));
	}
	
	private void initContentLayout()
	{
		contentLayout = new RelativeLayout(this);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        // Centering keeps the fixed 320x480 dp ad in the middle of the full-screen layout.
        contentLayout.setGravity(Gravity.CENTER);
	}
	
	private void initWebView()
	{
		webView = new AdWebView(this);
        webView.setLayoutParams(new LayoutParams(RemonUtil.DPToPX(this, 320),RemonUtil.DPToPX(this, 480)));
        // The asset base URL lets relative references inside adHtml resolve to files in the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", adHtml, "text/html", "UTF-8",null);
        contentLayout.addView(webView);
        
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 캐쉬를 사용하지 안도록 설정함
		webView.getSettings().setJavaScriptEnabled(true);// 자바스크립트 허용
		webView.getSettings().setLoadWithOverviewMode(true);// 화면 너비에 맞춰 로드
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(true);
        
        webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url)
			{
				AdTimer.getInstance().stop();
				AdTimer.releaseInstance();
				
				// Unregistering first keeps at most one receiver live. Then, only when the
				// finished page has no back history: a state of AdFailed closes the ad with
				// AdStop, and any other state records the page URL and reports AdLoaded.
				unregisterInstallReceiver();
				registerInstallReceiver();
				// if is AdFailed
				if(!view.canGoBack())
				{
					// Loading Failed
					if(getState().equals(AdConstant.ADState.AdFailed))
					{
						updateState(AdConstant.ADState.AdStop);
						AdActivity.this.finish();
					}

					// Loading Sucess
					else
					{
						// keep the loaded url as landing url
						link = view.getUrl();
						updateState(AdConstant.ADState.AdLoaded);
					}
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Decoding first lets the prefix check match a redirect URL that arrives
				// percent-encoded.
				url = URLDecoder.decode(url);
				Log.getInstance().e(logTag, "Url : "+url);
				// A URL starting with the landing prefix is handled as a tap; any other page start
				// sets the state to AdLoading.
				if(url != null && url.startsWith(AdConstant.AD_LANDING_URL))
				{
					AdTimer.getInstance().stop();
					AdTimer.releaseInstance();
					updateState(AdConstant.ADState.AdClicked);
					// Returns true only when all four install fields are set, and that flag is
					// passed through to RemonUtil.Landing.
					boolean isCPIAd = registerInstallReceiver();

					// event Handler
					if(listener != null && listener.OnAdClickedListener != null)
					{
						listener.OnAdClickedListener.OnClickedAd();
					}
					// Strips the length of the literal redirect prefix, so the matched URL must
					// begin with exactly that prefix; the rest is the landing target.
					String sLanding = url.substring("imto://REDIRECT?link_url=".length());
					// With an empty target, no landing happens, but the state is already AdClicked
					// and the listener has already been told of the click.
					if(sLanding.length() > 0)
					{
						// download
						if(sLanding.startsWith(AdConstant.AD_APP_CHECK_URL))
						{
							// package name after the app check url
							String sPackage = sLanding.substring(AdConstant.AD_APP_CHECK_URL.length());
							// The package name that follows AD_APP_CHECK_URL is appended to
							// AD_DOWN_URL to form the download link.
							link = AdConstant.AD_DOWN_URL+sPackage;
							RemonUtil.Landing(AdActivity.this, link, AdConstant.LandingType.APP, isCPIAd);
						}

						// tel 전화연결
						else if(sLanding.startsWith(AdConstant.AD_TEL_URL))
						{
							// Keeps only the number part after AD_TEL_URL and lands it as a TEL
							// type.
							tel = sLanding.substring(AdConstant.AD_TEL_URL.length());
							RemonUtil.Landing(AdActivity.this, tel, AdConstant.LandingType.TEL, isCPIAd);
						}

						// else 일반
						else
						{
							link = sLanding;
							RemonUtil.Landing(AdActivity.this, link, AdConstant.LandingType.ELSE, isCPIAd);
						}
					}
				}
				else
					updateState(AdConstant.ADState.AdLoading);
				
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every navigation stops the timer. Returning the default (false) lets the WebView
				// load the URL itself, so onPageStarted then runs and performs the actual landing.
				AdTimer.getInstance().stop();
				AdTimer.releaseInstance();
				final String remonAdUrl = "imto://REDIRECT?link_url=";
				if(url != null && url.startsWith(remonAdUrl))
					updateState(AdConstant.ADState.AdClicked);
				else
					updateState(AdConstant.ADState.AdLoading);
				return super.shouldOverrideUrlLoading(view, url);
			}
        });
	}
	
	private void initImageView()
	{
		//ad image view
        adImageView = new ImageView(this);
        adImageView.setLayoutParams(new LayoutParams(RemonUtil.DPToPX(this, 320),RemonUtil.DPToPX(this, 480)));
        if(adImageDrawable != null)//default ad image setting
        {
        	adImageView.setImageDrawable(adImageDrawable);
            // FIT_XY stretches the image to fill the 320x480 dp view without keeping its aspect
            // ratio.
            adImageView.setScaleType(ScaleType.FIT_XY);
        }
        adImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				AdTimer.getInstance().stop();
				AdTimer.releaseInstance();
				boolean isCPIAd = registerInstallReceiver();
				// link is checked before tel, so when both are set only the URL landing happens;
				// the listener is notified even when neither is non-empty.
				if(link != null && link.length() > 0)//landing with url string
				{
					RemonUtil.Landing(AdActivity.this, link, AdConstant.LandingType.ELSE, isCPIAd);
				}
				else if(tel != null && tel.length() > 0)//call with tel string
				{
					RemonUtil.Landing(AdActivity.this, tel, AdConstant.LandingType.TEL, isCPIAd);
				}
				// event Handler
				if(listener != null && listener.OnAdClickedListener != null)
				{
					listener.OnAdClickedListener.OnClickedAd();
				}
			}
		});
        imageContainer.addView(adImageView);
        
        contentLayout.addView(imageContainer);
	}
	
	/**
	 * Registers a package-added receiver only when all four install fields are present, and
	 * returns whether it did. Any earlier receiver is unregistered first so that two are never
	 * registered at once.
	 */
	final boolean registerInstallReceiver()
	{
		boolean isCPIAd = false;
		if(installAppPkgName != null && installAppKey != null && adNum != null && sizeCode != null)//check package install
		{
			unregisterInstallReceiver();
			
			installReceiver = new RemonInstallReceiver();
			installReceiver.setAppKey(installAppKey);
			installReceiver.setPkgName(installAppPkgName);
			installReceiver.setAdNum(adNum);
			installReceiver.setSizeCode(sizeCode);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			// PACKAGE_ADDED broadcasts carry a package: data URI, so the filter needs this scheme
			// to match them.
			filter.addDataScheme("package");
			registerReceiver(installReceiver, filter);
			
			Log.getInstance().e(logTag, "Install App");
			isCPIAd = true;
		}
		return isCPIAd;
	}
	
	/**
	 * Places a 50x50 dp close button at the top right, over the ad. If the asset cannot be read,
	 * it reports an error, tears down and finishes, but the method still goes on to add the button
	 * because finish does not return.
	 */
	private void initCloseButton()
	{
	//close button layout
		closeButtonLayout = new RelativeLayout(this);
		closeButtonLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		closeButtonLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
		
		closeButton = new Button(this);
		closeButton.setLayoutParams(new LayoutParams(RemonUtil.DPToPX(this, 50),RemonUtil.DPToPX(this, 50)));
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				AdTimer.getInstance().stop();
				AdTimer.releaseInstance();
				
				updateState(AdConstant.ADState.AdStop);
				unregisterInstallReceiver();
				releaseWebView();
				
				spareHandler = new Handler();
				spareHandler.postDelayed(null, spareInt);
				
				finish();
			}
		});
		
		AssetManager am = getResources().getAssets();
		try
		{
			InputStream is = am.open("remon_close.png");
			Drawable drawable = new BitmapDrawable(getResources(),BitmapFactory.decodeStream(is));
			// The local drawable variable is still strongly referenced here, so get() returns it
			// when the background is set below.
			WeakReference<Drawable> wroot = new WeakReference<Drawable>(drawable);
			
			//read device density(dpi)
			float density = getResources().getDisplayMetrics().density;
        	
	        int closeWidth = drawable.getMinimumWidth();
	        int closeHeight = drawable.getMinimumHeight();
	        
	        // setBackground exists from API 16; older devices use setBackgroundDrawable instead.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        {
	        	closeButton.setBackground(wroot.get());
	        }
	        else
	        {
	        	closeButton.setBackgroundDrawable(wroot.get());
	        }
	        is.close();
		}
		catch (Exception e)
		{
			if(listener != null && listener.OnAdFailedListener != null)
				updateStateWithError(AdConstant.ADState.AdError, AdConstant.ADErrorCode.LOAD_AD_ERROR, e.toString());
			updateState(AdConstant.ADState.AdStop);
			unregisterInstallReceiver();
			releaseWebView();
			
			finish();
		}
		closeButtonLayout.addView(closeButton);
		rootLayout.addView(closeButtonLayout);
	}
	
	/**
	 * Adds a logo at the bottom right of the ad image; tapping it lands on AD_LOGO_LINK. Since
	 * that overwrites link, a later tap on the ad image also lands on the logo link.
	 */
	private void initLogoView()
	{
		//logo view
		logoView = new ImageView(this);
        logoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				AdTimer.getInstance().stop();
				AdTimer.releaseInstance();
				
				unregisterInstallReceiver();
				updateState(AdConstant.ADState.AdClicked);
				boolean isCPIAd = registerInstallReceiver();
				link = AdConstant.AD_LOGO_LINK;
				RemonUtil.Landing(AdActivity.this, link, AdConstant.LandingType.ELSE, isCPIAd);

				// event Handler
				if(listener != null && listener.OnAdClickedListener != null)
				{
					listener.OnAdClickedListener.OnClickedAd();
				}
			}
		});
        AssetManager assetManager = getResources().getAssets();
        
        try 
        {
        	InputStream logoIs = assetManager.open("rclogo_sm.png");
        	Drawable logoDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(logoIs));
        	WeakReference<Drawable> logoRef = new WeakReference<Drawable>(logoDrawable);
			
        	//read device density(dpi) and scale logo image
			int density = (int)getResources().getDisplayMetrics().density;
        	
	        // Density is truncated to int above, so 1.5 becomes 1 and 2.75 becomes 2. For a 40 px
	        // logo: density 3 gives 40*3/2 = 60, density 1 gives (40<<1)/3 = 26, and density 2
	        // keeps 40.
	        int logoWidth = logoDrawable.getMinimumWidth();
	        int logoHeight = logoDrawable.getMinimumHeight();
	        
	        // bitwise를 통한 계산
	        if(density >= 3)//고사양(dpi) 단말
	        {
	        	logoWidth = logoWidth *density/2;//minimum image size w
	        	logoHeight = logoHeight*density/2;//minimum image size h
	        }
	        else if(density == 1)//저사양(dpi) 단말
	        {
	        	logoWidth = (logoWidth<<1)/3;//minimum image size w
	        	logoHeight = (logoHeight<<1)/3;//minimum image size h
	        }
	        
			RelativeLayout.LayoutParams logoLayoutParam = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
			// adImageView must already exist, so initImageView has to run first. Its id is
			// View.NO_ID (-1), which is non-zero and therefore acts as true for these
			// parent-alignment rules.
			logoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,adImageView.getId());
			logoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,adImageView.getId());
			logoView.setLayoutParams(logoLayoutParam);
			
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        {
	        	logoView.setBackground(logoRef.get());
	        }
	        else
	        {
	        	logoView.setBackgroundDrawable(logoRef.get());
	        }
		}
        catch (Exception e)
        {
        	// The error state is reported only when a failure listener exists; the teardown and
        	// finish happen either way.
        	if(listener != null && listener.OnAdFailedListener != null)
				updateStateWithError(AdConstant.ADState.AdError, AdConstant.ADErrorCode.LOAD_AD_ERROR, e.toString());
			updateState(AdConstant.ADState.AdStop);
        	unregisterInstallReceiver();
        	releaseWebView();
			
			finish();
		}
        // Placed in the same container as the ad image, so the alignment rules put it at that
        // image's bottom-right corner.
        imageContainer.addView(logoView);
	}
	
	/**
	 * Detaches and destroys the web view. A second call finds webView null and destroys nothing.
	 */
	final void releaseWebView()
	{
		if(contentLayout != null)
		{
			contentLayout.removeView(webView);
	        if(webView != null)
	        {
	        	webView.destroy();
	            webView = null;
	        }
		}
	}
	/**
	 * The field is cleared only after a successful unregister. If unregisterReceiver throws, for
	 * example because the receiver was never registered, the exception is logged and the field is
	 * kept.
	 */
	final void unregisterInstallReceiver()
	{
		if(installReceiver != null)
		{
			try
			{
				unregisterReceiver(installReceiver);
				installReceiver = null;
			}
			catch(Exception e)
			{
				Log.getInstance().e(logTag, "Exception : "+e.toString());
			}
		}
	}
	
	private AdStateUtil getStateUtil()
	{
		if(stateUtil == null)
			stateUtil = new AdStateUtil();
		return stateUtil;
	}
	
	final void updateState(ADState state)
	{
		getStateUtil().setState(state);
	}
	
	/**
	 * Same as updateState, but also hands the error code and message to the state utility.
	 */
	private void updateStateWithError(ADState state, ADErrorCode errorCode, String errorMsg)
	{
		getStateUtil().setState(state, errorCode, errorMsg);
	}
	
	public ADState getState()
	{
		return getStateUtil().getState();
	}
	
	/**
	 * onDestroy application
	 */
	@Override
    protected void onDestroy()
    {
		//release timer
		AdTimer.releaseInstance();
		// Views are detached from the innermost outward and their click listeners cleared, so no
		// handler runs against a destroyed activity.
		unregisterInstallReceiver();
		
		//release drawable resources
		if(adImageDrawable != null)
		{
			adImageDrawable = null;
		}
		
		//release views
        if(rootLayout != null)
        {        	
            if(closeButtonLayout != null)
            {
            	if(closeButton != null)
            	{
            		closeButton.setOnClickListener(null);
            		RemonUtil.removeImage(closeButton);
            		closeButtonLayout.removeView(closeButton);
            		closeButton = null;
            	}
            	rootLayout.removeView(closeButtonLayout);
            	closeButtonLayout = null;
            }
            
            if(contentLayout != null)
            {            	
                // The web view may already be null if the close, back or timer path released it.
                if(webView != null)
                {
                	contentLayout.removeView(webView);
                	webView.destroy();
                	webView = null;
                }
                
                if(imageContainer != null)
                {
                	if(logoView != null)
                    {
                    	logoView.setOnClickListener(null);
                    	RemonUtil.removeImage(logoView);
                    	imageContainer.removeView(logoView);
                    	logoView = null;
                    }
                    
                    if(adImageView != null)
                    {
                    	adImageView.setOnClickListener(null);
                    	RemonUtil.removeImage(adImageView);
                    	imageContainer.removeView(adImageView);
                    	adImageView = null;
                    }
                	
                	contentLayout.removeView(imageContainer);
                	imageContainer = null;
                }
            	
            	rootLayout.removeView(contentLayout);
            	contentLayout = null;
            }
        	rootLayout = null;
        }
        
        //Set State
        updateState(AdConstant.ADState.AdDetroy);
        
        //Release State utils
        getStateUtil().setAdListener(null);
		super.onDestroy();
    }

	@Override
	protected void onPause()
	{
		// The web view is paused only while it is shown, and the shared timer is paused so
		// auto-close time does not run while the activity is hidden.
		updateState(AdConstant.ADState.AdPause);
		if(webView != null && webView.isShown())
			webView.onPause();
		AdTimer.getInstance().pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Mirrors onPause: the state is set to AdResume, a shown web view resumes and the shared
		// timer resumes.
		updateState(AdConstant.ADState.AdResume);
		if(webView != null && webView.isShown())
			webView.onResume();
		AdTimer.getInstance().resume();
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		// Tears everything down before the default handling, which finishes the activity.
		unregisterInstallReceiver();
		
		releaseWebView();
		AdTimer.getInstance().stop();
		AdTimer.releaseInstance();
		updateState(AdConstant.ADState.AdStop);
		super.onBackPressed();
	}
	
	/**
	 * Filled in onCreate from AdSharedListener and read by the anonymous click and page handlers,
	 * each of which null-checks it before calling back.
	 */
	AdListener listener = null;
}
