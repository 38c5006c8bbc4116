/*
 * Shows a network-served ad inside a RelativeLayout, either as a downloaded image or as an HTML
 * page in a web view, and replaces it on a timer. requestAd checks permission, client id and
 * visibility. loadAd builds the request URL from user data and the advertising id, and
 * requestContent sends it. NetworkHandler parses the reply and either asks imageRequestHandler to
 * download an image, whose result reaches imageResultHandler, or loads HTML into a new AdWebView;
 * both routes end in showAd. Each new ad goes into nowAdLayout while the previous one sits in
 * beforeAdLayout, the two containers animate together, and animationListener empties the previous
 * layer when the incoming animation ends. After an ad is shown a refresh timer posts to
 * reloadHandler to call loadAd again, and after most failures a 15-second reload timer does the
 * same, while every state change passes through one AdStateUtil that also holds the AdListener.
 */
package kr.co.priretec.remonsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADState;
import kr.co.priretec.remonsdk.common.AdConstant.ADType;
import kr.co.priretec.remonsdk.common.AdConstant.AccountType;
import kr.co.priretec.remonsdk.common.AdConstant.AnimationType;
import kr.co.priretec.remonsdk.common.AdConstant.LandingType;
import kr.co.priretec.remonsdk.common.AdContentData;
import kr.co.priretec.remonsdk.common.AdInfo;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.common.AdUserData;
import kr.co.priretec.remonsdk.network.RemonHttpConnection;
import kr.co.priretec.remonsdk.receiver.RemonInstallReceiver;
import kr.co.priretec.remonsdk.util.AdStateUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

@SuppressLint("HandlerLeak")
public class AdView extends RelativeLayout
{
	/**
	 * Log tag also used by AndroidAdIdTask and NetworkHandler, so all three log under this class's
	 * name.
	 */
	static final String TAG = AdView.class.getSimpleName();

//xml + code properties---------------------------------------------------------------------------------------
	/**
	 * Adview's Root View.<br>
	 */
	private RelativeLayout rootLayout = null;
	/**
	 * Adview's Main Container.<br>
	 */
	RelativeLayout adContainer = null;
	/**
	 * Adview's Now Layout Container.<br>
	 */
	RelativeLayout outerLayout = null;
	/**
	 * Adview's Before Layout Container.<br>
	 */
	RelativeLayout beforeContainer = null;
	/**
	 * Adview's Now AdData View.<br>
	 */
	private RelativeLayout nowAdLayout = null;
	/**
	 * Adview's Before AdData View.<br>
	 */
	private RelativeLayout beforeAdLayout = null;
	/**
	 * Adview's Now WebView.<br>
	 */
	AdWebView nowAdWebView = null;
	/**
	 * Adview's Before WebView.<br>
	 */
	private AdWebView beforeAdWebView = null;
	/**
	 * "이용약관" View.<br>
	 */
	private TermsView termsView = null;

	/**
	 * Application Context.<br>
	 */
	Context context				= null;
	/**
	 * Adview's Account Type.<br>
	 */
	private AccountType accountType	= AccountType.RSENSE_AD;
	/**
	 * User's Client Id.<br>
	 */
	private String clientId			= null;
	/**
	 * Image Ad Type.<br>
	 */
	ADType adType					= null;
	/**
	 * Adview's Refresh Interval Time.<br>
	 */
	private int refreshInterval 	= 30;
	/**
	 * User's Data Object.<br>
	 */
	private AdUserData userData		= null;
	/**
	 * User's Additional Data Object.<br>
	 */
	private AdInfo adInfo			= null;
	/**
	 * Adview's Visibility<br>
	 */
	private int visibility			= 0;
	/**
	 * Adview's Refresh Timer Object.<br>
	 */
	private AdTimer refreshTimer	= null;
	/*
	 * Adview's Loading Flag.<br>
	 */
	boolean refreshEnabled			= false;
	/**
	 * Adview's Reload Timer Object.<br>
	 */
	AdTimer reloadTimer				= null;
	/**
	 * On XML Parsing Ad.<br>
	 */
	ArrayList<AdContentData> contentList	= null;
	/**
	 * XML Parsing Ad.<br>
	 */
	AdContentData contentData		= null;
	/**
	 * Background Color.<br>
	 */
	private String backgroundColor	= null;
	/**
	 * Now Background Color.<br>
	 */
	String nowBackgroundColor		= null;
	/**
	 * Before Background Color.<br>
	 */
	String beforeBackgroundColor	= null;
	/**
	 * Advertising Terms Visible Flag.<br>
	 */
	private boolean termsVisible	= true;
	/**
	 * Image Ad Bitmap Object.<br>
	 */
	private Bitmap adBitmap			= null;
	/**
	 * Image Ad Drawable Object.<br>
	 */
	private Drawable adDrawable		= null;

	/**
	 * Telephone Link Flag.<br>
	 */
	boolean telLink					= false;
	/**
	 * Telephone Link Ad.<br>
	 */
	String linkAdTel				= null;
	/**
	 * WevView Link Ad.<br>
	 */
	String linkAdUrl				= null;

	/**
	 * User's Terms Data Flag.<br>
	 */
	private boolean terms			= false;

	/**
	 * Null until getStateUtil first creates it; every state change, the SDK log tag and the
	 * listener go through this single instance.
	 */
	private AdStateUtil stateUtil	= null;


//CPI + AD 통계를 위한 프로퍼티--------------------------------------------------------------------------------
	/**
	 * 유저 나이.<br>
	 */
	private int age = 0;

	/**
	 * 성별.<br>
	 */
	private String gender = null;

	/**
	 * 패키지 설치 인식을 위한 BroadCast Receiver.<br>
	 */
	RemonInstallReceiver installReceiver = null;
	/**
	 * Adview's Animation Setting.<br>
	 */
	private AnimationType animationType	= AnimationType.FADE;
	/**
	 * Before Drawable Object.<br>
	 */
	private WeakReference<Drawable> beforeDrawable	= null;
	/**
	 * Now Drawable Object.<br>
	 */
	private WeakReference<Drawable> nowDrawable		= null;
	/**
	 * Before Layout PrevData is Webview or not.<br>
	 */
	private boolean beforeIsWebView	= false;
	/**
	 * Now Layout PrevData is WebView or not.<br>
	 */
	boolean nowIsWebView			= false;
	/**
	 * onResume -> showAd Flag.<br>
	 */
	private boolean pendingShow		= false;
	/**
	 * CPI 패키지 설치시 필요.<br>
	 */
	String installPkgName			= null;
	/**
	 * CPI 패키지 설치시 필요.<br>
	 */
	String installAppKey			= null;
	/**
	 * CPI 패키지 설치시 필요.<br>
	 */
	String adNum					= null;
	/**
	 * CPI 패키지 설치시 필요.<br>
	 */
	String sizeCode					= null;
	/**
	 * Ad size not yet applied to the layouts.<br>
	 */
	boolean sizeUnset				= true;
	/**
	 * The incoming animation on outerLayout; only this one carries animationListener, and
	 * onAnimationEnd detaches and clears it.
	 */
	private Animation currentAnimation	= null;

	/**
	 * For AdListener.<br>
	 */
	private AdListener adListener			= null;

	/**
	 * Attached to nowAdLayout only while an image ad is shown, since applyAd removes it for web
	 * view ads so the page takes its own taps; the listener's click callback runs first, then
	 * handleAdClick lands on the ad's link.
	 */
	private OnClickListener adClickListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(adListener != null && adListener.OnAdClickedListener != null)	adListener.OnAdClickedListener.OnClickedAd();

			handleAdClick();
		}
	};
	/**
	 * Set on the terms badge in createTermsView; it opens a fixed agreement page through
	 * RemonUtil.Landing, independent of the ad's own link.
	 */
	private OnClickListener termsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			RemonUtil.Landing(context, "http://www.adservice.example/sdk/info/agreement_txt.html");
		}
	};
	/**
	 * Listens to the incoming animation only; when it finishes, the previous ad in beforeAdLayout
	 * is no longer needed, so its image and children are removed here rather than at swap time,
	 * which would cut the outgoing animation short.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation){}
		@Override
		public void onAnimationRepeat(Animation animation){}
		@Override
		public void onAnimationEnd(Animation animation)
		{
			Log.getInstance().e(TAG, "onAnimationEnd");

			if(beforeAdLayout != null)	{
				RemonUtil.removeImage(beforeAdLayout);

				Log.getInstance().e(TAG, "onAnimationEnd beforeAdLayout.getChildCount() : " + beforeAdLayout.getChildCount());
				// Each child is detached; the one that is the previous web view is also emptied
				// and destroyed, since the outgoing animation no longer needs it.
				for(int a = 0; a < beforeAdLayout.getChildCount(); a++)	{
					View v = beforeAdLayout.getChildAt(a);
					beforeAdLayout.removeView(v);

					if(v.equals(beforeAdWebView))	{
						((WebView)v).clearCache(true);
						((WebView)v).getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						((WebView)v).destroyDrawingCache();
						((WebView)v).destroy();

						Log.getInstance().e(TAG, "onAnimationEnd beforeAdWebView equals v");
					}
					else	{
						Log.getInstance().e(TAG, "onAnimationEnd - not");
					}

					// Runs once a child has been handled: the listener is detached from the
					// finished animation and the reference dropped, so the next swap starts with a
					// fresh one.
					if(currentAnimation != null)	{
						currentAnimation.setAnimationListener(null);
						currentAnimation = null;
					}
				}
			}
		}
	};

	/**
	 * Receives the start, success and error messages of the ad request; it is given this view so
	 * it can write the parsed fields straight into it.
	 */
	private Handler networkHandler = new NetworkHandler(this);
	/**
	 * Second step for image ads: NetworkHandler posts what 1 with the image URL here, and the
	 * download it starts reports back to imageResultHandler.
	 */
	Handler imageRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch(message.what)
			{
				case 1: {
					String adUrl = (String)message.obj;
					// imageResultHandler is null after releaseHandlers, and then no download is
					// started.
					if(imageResultHandler != null) {
						updateState(ADState.AdImageRequest);
						Log.getInstance().e(TAG, "url : " + adUrl);
						// Characters in "_:?/%" stay as they are, so the scheme, path, query and
						// any existing percent escapes survive while others are escaped; for
						// example a space in a file name becomes %20.
						String encodedUrl = Uri.encode(adUrl, "_:?/%");
						RemonHttpConnection ws= new RemonHttpConnection(imageResultHandler);
						ws.bitmap(encodedUrl);
					}
				}
				break;
				default:
				break;
			}
			super.handleMessage(message);
		}
	};
	/**
	 * Result of the image download: what 0 when it starts, 2 with the Bitmap on success, 1 with
	 * the Exception on failure.
	 */
	Handler imageResultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 0: {
					Log.getInstance().d(TAG, "imageHandler DID_START");
					contentList = null;
				}
				break;
				case 2: {
					Log.getInstance().d(TAG, "imageHandler DID_SUCCEED");
					updateState(ADState.AdImageRequestSuccess);
					// The bitmap is wrapped in a drawable held weakly in nowDrawable; applyAd
					// draws it, and ShowAdTask later moves it to beforeDrawable so it serves as
					// the outgoing image at the next swap.
					adBitmap = (Bitmap) message.obj;
					if(adBitmap != null && imageResultHandler != null) {
						adDrawable = new BitmapDrawable(getResources(), adBitmap);
						if(nowDrawable != null ){
							nowDrawable = null;
						}
						nowDrawable = new WeakReference<Drawable>(adDrawable);

						// The layouts are null once releaseViews has run (view detached or
						// stopAd), so the ad cannot be placed; the error is recorded and the
						// timers are paused instead.
						if(adContainer != null && nowAdLayout != null)	{
							// The terms badge is made only for image ads; applyAd removes it again
							// when a web view ad comes in.
							createTermsView();

							// Marks the content as an image so applyAd takes the image branch.
							nowIsWebView = false;

							try	{
								showAd();
							}	catch(Exception e)	{
								Log.getInstance().e(TAG, "showAd Exception : " + e.toString());
							}
						}
						else	{
							updateStateError(ADState.AdError, ADErrorCode.INVALID_AD_LAYOUT);
							onPause();
						}
					}
					else	{
						// A missing bitmap counts as a display failure: the refresh cycle stops
						// and, unless stopAd has turned refreshing off, a retry is scheduled after
						// 15 seconds.
						updateStateError(ADState.AdError, ADErrorCode.SHOW_AD_ERROR);
						stopRefreshTimer();
						//실패시 15초 후에 자동 리로드가 되게 함.
						stopReloadTimer();
						if(refreshEnabled)	{
							restartReloadTimer();
						}
					}
				}
				break;
				case 1: {
					Log.getInstance().d(TAG, "imageHandler DID_ERROR");
					// Download error: same retry rule as the empty-bitmap case, with the exception
					// text kept as the error message.
					Exception e = (Exception)message.obj;
					updateStateErrorMsg(ADState.AdError, ADErrorCode.CONNECTION_ERROR, e.toString());
					stopRefreshTimer();
					//실패시 15초 후에 자동 리로드가 되게 함.
					stopReloadTimer();
					if(refreshEnabled)	{
						restartReloadTimer();
					}
				}
				break;
				default:
				break;
			}
		}
	};
	/**
	 * Both the refresh timer from applyAd and the 15-second reload timer are given this handler;
	 * what 101 starts a fresh loadAd, so the cycle continues until stopAd or releaseHandlers.
	 */
	Handler reloadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case 101:
					updateState(ADState.AdReLoaded);
					loadAd();
					break;
			}
			super.handleMessage(msg);
		}
	};
	//-- androidId 체크 후에 광고요청을 위한 핸들러.------------
	private Handler androidIdHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case 1:
					updateState(ADState.AdReLoaded);
					loadAd();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A view built in code starts with the field defaults, such as a 30-second refresh and no
	 * client id, so setcId must be called before requestAd.
	 */
	public AdView(Context context) {
		super(context);
		initLayout(context);
	}
	/**
	 * Layout XML attributes are read before initLayout, so the setters reached from
	 * parseAttributes only store values and touch no views.
	 */
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		parseAttributes(attrs);
		initLayout(context);
	}
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(attrs);
		initLayout(context);
	}

	/**
	 * Attributes are matched by local name alone, whatever their namespace, and unknown names are
	 * ignored; an unreadable refreshInterval falls back to 30, age to 0 and terms to false.
	 */
	private void parseAttributes(AttributeSet attrs) {
		for(int a = 0; a < attrs.getAttributeCount(); a++)
		{
			final String attributeName = attrs.getAttributeName(a);

			// "background" goes to the String overload of setBackgroundColor declared below, not
			// to View's int version, so it only stores the fallback color string.
			if(attributeName.equals("cId"))				setcId(attrs.getAttributeValue(a));
			else if(attributeName.equals("background"))	setBackgroundColor(attrs.getAttributeValue(a));
			else if(attributeName.equals("refreshInterval"))	setRefreshInterval(attrs.getAttributeIntValue(a, 30));
			else if(attributeName.equals("terms"))			setTerms(attrs.getAttributeBooleanValue(a, false));
			else if(attributeName.equals("sdkLog"))			getStateUtil().setSDKLog(attrs.getAttributeValue(a));
			else if(attributeName.equals("gender")) gender = attrs.getAttributeValue(a);
			else if(attributeName.equals("age")) age = attrs.getAttributeIntValue(a, 0);
		}
	}

	/**
	 * Builds the fixed layer tree: this view holds adContainer, which holds outerLayout (with
	 * nowAdLayout, the incoming ad) and then beforeContainer (with beforeAdLayout, the outgoing
	 * ad). beforeContainer is added second, so without layout rules it is drawn above outerLayout
	 * while the old ad slides or fades away.
	 */
	@SuppressLint("NewApi")
	private boolean initLayout(Context context)
	{
		logSdkVersion();

		// The application context is kept when there is one, so this field holds no reference to
		// the creating Activity; the given context is the fallback.
		if(context != null)	{
			Context applicationContext = context.getApplicationContext();
			if(applicationContext == null)	{
				this.context = context;
			}
			else	{
				this.context = applicationContext;
			}
		}
		// Without any context the view is left empty and an INVALID_CONTEXT error is recorded.
		if(this.context == null)	{
			updateStateError(ADState.AdError, ADErrorCode.INVALID_CONTEXT);
			return false;
		}

		//init Layout
		rootLayout				= this;
		// The view itself is the root and gets match-parent width with wrap-content height;
		// NetworkHandler later fixes the container height once the ad size is known.
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		adContainer				= new RelativeLayout(this.context);
		adContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootLayout.addView(adContainer);

		outerLayout				= new RelativeLayout(this.context);
		outerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		adContainer.addView(outerLayout);

		beforeContainer			= new RelativeLayout(this.context);
		beforeContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		adContainer.addView(beforeContainer);

		nowAdLayout				= new RelativeLayout(this.context);
		nowAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		outerLayout.addView(nowAdLayout);
		// Clicks are taken only on nowAdLayout, the layer holding the current ad.
		nowAdLayout.setOnClickListener(adClickListener);

		beforeAdLayout			= new RelativeLayout(this.context);
		beforeAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		beforeContainer.addView(beforeAdLayout);

		//preload AsyncTask class
		try	{
			// Forces the AsyncTask class to load and initialise on the thread building this view,
			// before ShowAdTask or AndroidAdIdTask first use it; a failure is only logged.
			Class.forName("android.os.AsyncTask");
		}	catch(Exception e)	{
			Log.getInstance().e(TAG, "Exception : " + e.toString());
		}

		return true;
	}

	/**
	 * 광고를 클릭 했을 때 랜딩시켜주기 위한 메소드.<br>
	 */
	private void handleAdClick() {
		// Does nothing without a context, which is the case after stopAd.
		if(this.context != null) {

			boolean isCPIAd = false;
			// Treated as an install-tracking ad only when NetworkHandler stored all four install
			// fields from the last reply; any earlier receiver is unregistered first, so only one
			// is registered at a time.
			if (this.installPkgName != null && this.installAppKey != null && this.adNum != null && this.sizeCode != null) {

				Log.getInstance().i(TAG,
						"########## CPI Ad Click ##########\n" +
								"pkgname : " + this.installPkgName + "\n" +
								"key : " + this.installAppKey + "\n" +
								"sizeCode : " + this.sizeCode + "\n" +
								"adNum : " + this.adNum);

				if(this.installReceiver != null) {
					try {
						this.context.unregisterReceiver(this.installReceiver);
						this.installReceiver = null;
					} catch(Exception e) {
						Log.getInstance().e(TAG, "installReceiver unregisterReceiver Exception : " + e.toString());
					}
				}

				this.installReceiver = new RemonInstallReceiver();
				this.installReceiver.setAppKey(this.installAppKey);
				this.installReceiver.setPkgName(this.installPkgName);
				this.installReceiver.setAdNum(this.adNum);
				this.installReceiver.setSizeCode(this.sizeCode);

				IntentFilter packageInstall = new IntentFilter();
				packageInstall.addAction(Intent.ACTION_PACKAGE_ADDED);
				packageInstall.addDataScheme("package");

				// Listens for any package being added; the receiver stays registered until the
				// next such click, a reply without install data, or stopAd.
				this.context.registerReceiver(this.installReceiver, packageInstall);

				isCPIAd = true;
			}

			// Landing choice: a phone link when telLink is set and a number exists, the URL when
			// telLink is off, and otherwise a non-empty URL as fallback. For example, telLink true
			// with no number but a URL "u" reaches the third branch, while no link at all lands
			// nowhere.
			if(this.telLink && this.linkAdTel != null) {
				RemonUtil.Landing(context, this.linkAdTel, LandingType.TEL, isCPIAd);
			} else if(!this.telLink && this.linkAdUrl != null) {
				RemonUtil.Landing(context, this.linkAdUrl, LandingType.ELSE, isCPIAd);

				Log.getInstance().d(TAG, "linkAdUrl : " + this.linkAdUrl);
			} else if(this.linkAdUrl != null && this.linkAdUrl.length() > 0) {
				RemonUtil.Landing(context, this.linkAdUrl, LandingType.ELSE, isCPIAd);
			}
		}
	}

	/**
	 * 광고 요청을 받아주는 메소드.<br>
	 */
	public void requestAd() {
		// Checks run in the order permission, client id, then visibility; the first failure
		// records its error and nothing is requested.
		updateState(ADState.AdValidCheck);

		if(RemonUtil.CheckValidPermission(context) == false) {
			updateStateError(ADState.AdError, ADErrorCode.PERMISSION_DENIED_ERROR);
		}
		else if(clientId == null || clientId.equals("")) {
			updateStateError(ADState.AdError, ADErrorCode.INVALID_CLIENT_ID);
		}
		else {
			// visibility is the value stored by setVisibility and starts at 0, which is
			// View.VISIBLE, so a view never hidden loads at once; a hidden view only pauses its
			// timers.
			if(visibility != View.VISIBLE) {
				onPause();
			}
			else {
				loadAd();
			}
		}
	}

	private void loadAd() {
		// Set first so that every failure reported during this load schedules the 15-second retry.
		refreshEnabled = true;
		updateState(ADState.AdWillLoaded);

		//-- 광고 요청할 URL
		String requestUrl = AdURL.getUrl(accountType);
		// Without a URL for the account type nothing is sent and no retry is scheduled.
		if(requestUrl == null) {
			updateStateError(ADState.AdError, ADErrorCode.INVALID_AD_URL);
		}
		else {
			if(userData != null) {
				userData = null;
			}

			userData = new AdUserData();
			userData.setcId(clientId);
			userData.setTerms(terms);

			// An AdInfo given through setAdInfo is used as is; otherwise one is built once from
			// the XML age and gender and then reused on later loads.
			if(adInfo == null) {
				adInfo = new AdInfo();
				adInfo.setAge(age);
				adInfo.setGender(gender);
			}
			userData.setAdInfo(adInfo);

			//-- 광고를 요청할 URL + 유저 정보 파라미터
			requestUrl = requestUrl + AdURL.getParam(userData, context);

			if(context == null) {
				updateStateError(ADState.AdError, ADErrorCode.INVALID_CONTEXT);
			}
			else {
				//-- 저장된 androidAdId를 가져옴
				String uuid = RemonUtil.getAndroidAdId(context);
				Log.getInstance().e(TAG, "getUUID uuid : " + uuid);

				// A stored advertising id is used directly; otherwise AndroidAdIdTask fetches it
				// in the background, stores it and sends the request itself, so loadAd returns
				// before the request is made.
				if(uuid != null && !uuid.equals(""))	{
					requestContent(requestUrl, uuid);
				}
				else	{
					//-- Android api 규격에 맞게 androidId를 가져오지 못할 경우.
					AndroidAdIdTask task = new AndroidAdIdTask(this, requestUrl);
					// From HONEYCOMB on, tasks run on the shared thread pool instead of the serial
					// default, so the id lookup does not wait behind other tasks.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
						task.execute();
					}
				}
			}

			// The URL already carries the parameters taken from userData, so the object is dropped
			// once the request is under way.
			userData = null;
		}
	}
	/**
	 * Same advertising-id step as in loadAd, for a URL that is already complete.
	 */
	private void fetchAndroidAdId(String requestUrl) {
		if(context == null) {
			updateStateError(ADState.AdError, ADErrorCode.INVALID_CONTEXT);
		}
		else {
			String uuid = RemonUtil.getAndroidAdId(context);
			Log.getInstance().e(TAG, "getUUID uuid : " + uuid);

			if(uuid != null && !uuid.equals(""))
			{
				requestContent(requestUrl, uuid);
			}
			else
			{
				AndroidAdIdTask task = new AndroidAdIdTask(this, requestUrl);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					task.execute();
				}
			}
		}
	}

	//== 콘텐츠 광고 요청을 위한 메소드.
	void requestContent(String requestUrl, String uuid)
	{
		// Appends the advertising id as the last query parameter and sends a GET whose messages
		// reach NetworkHandler; called from loadAd and from AndroidAdIdTask. After releaseHandlers
		// the request is skipped and only the URL is logged.
		if(networkHandler != null)	{
			requestUrl += ("&uuid=" + uuid);

			RemonHttpConnection ws= new RemonHttpConnection(networkHandler);
			ws.get(requestUrl);
		}

		Log.getInstance().d(TAG, "url : " + requestUrl);
	}

	/**
	 * "이용약관" 형식을 생성하기 위한 메소드.<br>
	 */
	private void createTermsView() {
		// The badge is created once and reused for later image ads; applyAd removes and nulls it
		// for web view ads, after which the next image ad builds a new one at the bottom-right of
		// nowAdLayout.
		if(termsVisible)	{
			if(termsView == null)	{
				termsView = new TermsView(context);
				RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlparam.addRule(ALIGN_PARENT_RIGHT, adContainer.getId());
				rlparam.addRule(ALIGN_PARENT_BOTTOM, adContainer.getId());

				termsView.setLayoutParams(rlparam);
				nowAdLayout.addView(termsView);

				termsView.setOnClickListener(termsClickListener);
				Log.getInstance().e(TAG, "createTermsView");
			}
			else	{
				Log.getInstance().e(TAG, "termsView is not null");
			}
		}
	}

	/**
	 * WebView Cache Clear.<br>
	 */
	void clearCacheDir(File dir){
		// A null directory means the app's cache directory. Files are deleted recursively while
		// the directories themselves stay; if a directory cannot be listed, listFiles returns
		// null, the loop throws, and the empty catch ends that level without deleting further.
		if(dir == null)	{
			dir = context.getCacheDir();
		}
		if(dir != null)	{
			File[] content = dir.listFiles();
			try	{
				for(int a = 0; a < content.length; a++)	{
					if(content[a].isDirectory())	{
						clearCacheDir(content[a]);
					}
					else	{
						content[a].delete();
					}
				}
			}	catch(Exception e){}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only a change to landscape clears the previous layer: its background is made transparent
		// and its image and children are removed.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			beforeContainer.setBackgroundColor(0x00);

			if(beforeAdLayout != null) {
				Log.getInstance().d(TAG, "beforeAdLayout.getChildCount() : " + beforeAdLayout.getChildCount());
				RemonUtil.removeImage(beforeAdLayout);
				for(int a = 0; a < beforeAdLayout.getChildCount(); a++) {
					View v = beforeAdLayout.getChildAt(a);
					beforeAdLayout.removeView(v);
					((WebView)v).destroy();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		Log.getInstance().i(TAG, "---------- onDetachedFromWindow ----------");

		// The layer tree is released here, so after detaching a later image result ends in
		// INVALID_AD_LAYOUT instead of being shown.
		releaseViews();

		super.onDetachedFromWindow();
	}

	@Override
	protected void finalize() throws Throwable
	{
		Log.getInstance().i(TAG, "---------- AdView finalize ----------");

		// Only the handler fields are cleared here.
		releaseHandlers();

		super.finalize();
	}

	/**
	 * Replaces any running reload timer with one that posts to reloadHandler after 15 seconds;
	 * nothing is scheduled after releaseHandlers.
	 */
	void restartReloadTimer()	{
		stopReloadTimer();

		if(reloadHandler != null) {
			reloadTimer = new AdTimer();

			//실패시 15초 후에 자동 리로드가 되게 함.
			reloadTimer.start(15, reloadHandler, true);
		}
	}

	/**
	 * 광고 요청 Refresh Timer를 중지 시키기 위한 메소드.<br>
	 */
	final void stopRefreshTimer() {
		// The field is nulled after stopping, so a null check elsewhere means no refresh is
		// pending.
		if(refreshTimer != null) {
			refreshTimer.stop();
			refreshTimer = null;
		}
	}

	/**
	 * 광고 요청 Reload Timer를 중지 시키기 위한 메소드.<br>
	 */
	final void stopReloadTimer() {
		if(reloadTimer != null) {
			reloadTimer.stop();
			reloadTimer = null;
		}
	}

	/**
	 * After this, requestContent, the image download, restartReloadTimer and the refresh timer in
	 * applyAd all find null handlers and skip their work.
	 */
	private void releaseHandlers() {
		if(networkHandler != null)	{
			networkHandler = null;
		}
		if(imageRequestHandler != null)	{
			imageRequestHandler = null;
		}
		if(imageResultHandler != null)	{
			imageResultHandler = null;
		}
		if(reloadHandler != null)	{
			reloadHandler = null;
		}
	}

	/**
	 * Tears the layer tree down from the innermost layouts outward: listeners are removed, images
	 * cleared, web views that are still children destroyed, and every layout field nulled.
	 * rootLayout is this view, so the view stays attached but ends up empty.
	 */
	private void releaseViews() {
		if(rootLayout != null) {
			if(adContainer != null) {
				adContainer.setOnClickListener(null);

				if(outerLayout != null) {
					if(nowAdLayout != null) {
						nowAdLayout.setOnClickListener(null);
						RemonUtil.removeImage(nowAdLayout);
						if(termsView != null)
						{
							RemonUtil.removeImage(termsView);

							termsView.setOnClickListener(null);
							nowAdLayout.removeView(termsView);
							termsView = null;
						}
						if(nowAdWebView != null)	{
							for(int a = 0; a < nowAdLayout.getChildCount(); a++)
							{
								if(nowAdLayout.getChildAt(a).equals(nowAdWebView))
								{
									nowAdLayout.removeView(nowAdWebView);
									nowAdWebView.destroy();
									nowAdWebView = null;
								}
							}
						}

						outerLayout.removeView(nowAdLayout);
						nowAdLayout = null;
					}
					adContainer.removeView(outerLayout);
					outerLayout = null;
				}

				if(beforeContainer != null) {
					if(beforeAdLayout != null) {
						beforeAdLayout.setOnClickListener(null);
						RemonUtil.removeImage(beforeAdLayout);
						if(beforeAdWebView != null)	{
							for(int a = 0; a < beforeAdLayout.getChildCount(); a++)	{
								if(beforeAdLayout.getChildAt(a).equals(beforeAdWebView))	{
									beforeAdLayout.removeView(beforeAdWebView);
									beforeAdWebView.destroy();
									beforeAdWebView = null;
								}
							}
						}

						beforeContainer.removeView(beforeAdLayout);
						beforeAdLayout = null;
					}
					adContainer.removeView(beforeContainer);
					beforeContainer = null;
				}
			}

			rootLayout.removeView(adContainer);
			adContainer = null;
			rootLayout = null;
		}

		if(adDrawable != null)
		{
			adDrawable = null;
		}

		if(adBitmap != null) {
			adBitmap = null;
		}
	}

	/**
	 * 광고 요청 중단을 위한 메소드.<br>
	 */
	public void stopAd()
	{
		// Permanent shutdown: AdStop is recorded first, refreshing is turned off so no failure
		// path schedules a retry, timers and handlers are released, the views are torn down, and
		// nearly every field is reset. The listener is removed last, after the final AdDetroy
		// state.
		updateState(ADState.AdStop);

		AdURL.stop();

		refreshEnabled = false;
		stopRefreshTimer();
		stopReloadTimer();

		releaseHandlers();
		releaseViews();

		adClickListener = null;
		termsClickListener = null;
		animationListener = null;

		// The install receiver is unregistered here while context is still set; context is nulled
		// a few steps below.
		if(installReceiver != null) {
			try {
				context.unregisterReceiver(installReceiver);
				installReceiver = null;
			} catch(Exception e) {
				Log.getInstance().e(TAG, "Exception : " + e.toString());
			}
		}

		animationType = null;
		beforeDrawable = null;
		nowDrawable	= null;
		clientId = null;
		context	= null;
		contentList	= null;
		contentData	= null;
		backgroundColor	= null;
		nowBackgroundColor	= null;
		beforeBackgroundColor	= null;
		accountType = null;
		adType = null;
		userData = null;
		adInfo = null;
		linkAdTel = null;
		linkAdUrl = null;
		// 0 equals View.VISIBLE.
		visibility = 0;
		currentAnimation	= null;

		installPkgName		= null;
		installAppKey		= null;
		adNum				= null;
		sizeCode			= null;

		updateState(ADState.AdDetroy);
		setAdListener(null);
	}

	/**
	 * version 출력.<br>
	 */
	private static void logSdkVersion() {
		android.util.Log.i(TAG, "SDK Ver : 1.4.1, Build Date : 2015.12.09");
	}

	/**
	 * Activity's State is Pause.<br>
	 */
	public void onPause() {
		// Called from the host's pause and also internally, when requestAd finds the view hidden
		// and when an image arrives without layouts. Timers are paused, not stopped, and web views
		// are paused only if they are on screen.
		updateState(ADState.AdPause);
		if (refreshTimer != null) {
			refreshTimer.pause();
		}
		if(reloadTimer != null)	{
			reloadTimer.pause();
		}

		if(nowAdWebView != null && nowAdWebView.isShown()) {
			nowAdWebView.onPause();
		}
		if(beforeAdWebView != null && beforeAdWebView.isShown()) {
			beforeAdWebView.onPause();
		}
	}

	/**
	 * Activity's State is Resume.<br>
	 */
	public void onResume() {
		// The reload timer resumes first; then an ad deferred by ShowAdTask is shown, which itself
		// replaces the refresh timer, and whatever refresh timer exists is resumed below.
		if(reloadTimer != null)	{
			reloadTimer.resume();
		}
		if(pendingShow) {
			showAd();
		}

		updateState(ADState.AdResume);
		if (refreshTimer != null) {
			refreshTimer.resume();
		}

		if(nowAdWebView != null && nowAdWebView.isShown()) {
			nowAdWebView.onResume();
		}
		if(beforeAdWebView != null && beforeAdWebView.isShown()) {
			beforeAdWebView.onResume();
		}
	}

	/**
	 * Show AdImage, InnerWebView.
	 */
	final void showAd()	{
		// The AsyncTask is used only for its main-thread callbacks; doInBackground does no work.
		// onPreExecute runs inside execute on the calling thread and either applies the ad at once
		// or defers it, and onPostExecute then records what was shown as the previous content.
		class ShowAdTask extends AsyncTask<Void, Integer, Void>
		{
			private AdView adView;

			ShowAdTask(AdView adView)	{
				this.adView = adView;
			}

			@Override
			protected void onPreExecute() {
				Log.getInstance().i(TAG, "---------- ShowAd onPreExecute ----------");

				// Deferral rule: if a refresh timer exists and is paused and nothing is deferred
				// yet, pendingShow is set and the task cancelled, so onPostExecute does not run;
				// onResume then calls showAd with pendingShow true and the ad is applied. With no
				// refresh timer, as for the first ad, it is applied at once.
				if(!pendingShow && refreshTimer != null) {
					if(refreshTimer.isPause()) {
						pendingShow = true;
						cancel(true);
					} else {
						applyAd();
					}
				} else {
					applyAd();
				}

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				Log.getInstance().i(TAG, "---------- ShowAd doInBackground ----------");

				return null;
			}

			@Override
			protected void onPostExecute(Void result){
				Log.getInstance().i(TAG, "---------- ShowAd onPostExecute ----------");

				// The content just shown becomes the before-layer content for the next applyAd,
				// chosen by nowIsWebView as it stands when this callback runs.
				if(nowIsWebView) {
					beforeAdWebView = nowAdWebView;
					beforeIsWebView	= true;
				} else {
					beforeDrawable	= nowDrawable;
					beforeIsWebView	= false;
				}

				pendingShow = false;
				updateState(ADState.AdLoaded);
				super.onPostExecute(result);
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ShowAdTask showAd = new ShowAdTask(this);
			showAd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			ShowAdTask showAd = new ShowAdTask(this);
			showAd.execute();
		}
	}

	/**
	 * Runs on the main thread from ShowAdTask.onPreExecute. It moves the previous content into
	 * beforeAdLayout and the new content into nowAdLayout, sets both backgrounds, starts the out
	 * and in animations together, and finally restarts the refresh timer.
	 */
	private void applyAd() {
		Log.getInstance().i(TAG, "---------- Show Ad ----------");
		Log.getInstance().d(TAG, "nowAdIsWebView : "+nowIsWebView);
		Log.getInstance().d(TAG, "beforeAdIsWebView : "+beforeIsWebView);

		// Only null after stopAd; reset to FADE, so the block below always runs.
		if(animationType == null) {
			this.animationType = AnimationType.FADE;
		}
		if(animationType != null)
		{
			//-- 이전 레이아웃 visiblity 조절
			if((beforeAdLayout != null) && (beforeAdLayout.getVisibility() == INVISIBLE)) {
				beforeAdLayout.setVisibility(VISIBLE);
			}

			//-- 이전 레이아웃의 모든 뷰 제거
			if(nowAdLayout != null) {
				// The previous web view may still be a child of nowAdLayout; it must be removed
				// before it is added to beforeAdLayout below, since a view can have only one
				// parent.
				Log.getInstance().d(TAG, "nowAdLayout.getChildCount() : " + nowAdLayout.getChildCount());
				RemonUtil.removeImage(nowAdLayout);
				for(int a = 0; a < nowAdLayout.getChildCount(); a++) {
					if(nowAdLayout.getChildAt(a).equals(beforeAdWebView)) {
						Log.getInstance().d(TAG, "nowAdLayout remove beforeAdWebView");
						nowAdLayout.removeView(beforeAdWebView);
					}
				}
			}

			if(nowIsWebView) {
				// Web view ads show no terms badge, and nowAdLayout's click listener is removed so
				// taps reach the page.
				if(termsView != null) {
					RemonUtil.removeImage(termsView);

					termsView.setOnClickListener(null);
					nowAdLayout.removeView(termsView);
					termsView = null;
				}

				if(beforeIsWebView) {
					if(beforeAdLayout != null) {
						beforeAdLayout.addView(beforeAdWebView);
					}
				} else {
					// An image is drawn in the before layer only when a previous drawable exists;
					// on the very first ad the layer stays empty.
					if((beforeAdLayout != null) && (beforeDrawable != null ) ) {
						RemonUtil.setImage(context, beforeAdLayout, adType, beforeDrawable);
					}
				}

				nowAdLayout.addView(nowAdWebView);
				nowAdLayout.setOnClickListener(null);
			} else {
				if(beforeIsWebView) {
					if(beforeAdLayout != null) {
						beforeAdLayout.addView(beforeAdWebView);
					}
				} else {
					if((beforeAdLayout != null) && (beforeDrawable != null ) ) {
						RemonUtil.setImage(context, beforeAdLayout, adType, beforeDrawable);
					}
				}

				// Image ads restore the click listener that web view ads removed.
				RemonUtil.setImage(context, nowAdLayout, adType, nowDrawable);
				nowAdLayout.setOnClickListener(adClickListener);
			}
			//-- 배경 색상
			RemonUtil.setBackgroundColor(beforeContainer, beforeBackgroundColor, backgroundColor);
			// Each layer gets the color of its own ad, with the view-wide backgroundColor passed
			// as well.
			RemonUtil.setBackgroundColor(outerLayout, nowBackgroundColor, backgroundColor);

			startAnimation(beforeContainer);
			startAnimation(outerLayout);
		}

		// The refresh timer is always replaced, so the interval counts from the moment this ad is
		// shown; with refreshInterval 30 the next loadAd is posted about 30 seconds later. No
		// timer is started after stopAd or releaseHandlers.
		updateState(ADState.AdLoaded);
		stopRefreshTimer();
		if(refreshEnabled && reloadHandler != null) {
			if(refreshTimer != null) {
				refreshTimer.stop();
				refreshTimer = null;
			}
			refreshTimer = new AdTimer();
			refreshTimer.start(refreshInterval, reloadHandler);
			Log.getInstance().i(TAG, "---------- Refresh Timer Start ----------");
		}
	}

	/**
	 * Builds a matching out/in pair: outerLayout always gets the incoming animation and any other
	 * view the outgoing one. Fade lasts 1000 ms and the slides 500 ms; fill-after keeps each at
	 * its end position, so the outgoing layer stays hidden or off-screen.
	 */
	private void startAnimation(View v)
	{
		Log.getInstance().d(TAG, "" + animationType.toString());
		Animation anim = null;
		if(animationType != null)
		{
			// Left-to-right uses fractions of the parent width; the other slides use adContainer's
			// current pixel size. For a 1080-pixel-wide container, right-to-left moves the new ad
			// from x 1080 to 0 and the old one from 0 to -1080.
			if(animationType == AnimationType.SLIDE_LTOR)
			{
				if(v == outerLayout) {
					anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				}
				else {
					anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				}
			}
			else if(animationType == AnimationType.SLIDE_RTOL)
			{
				if(v == outerLayout) {
					anim = new TranslateAnimation(adContainer.getWidth(), 0.0f, 0.0f, 0.0f);
				}
				else {
					anim = new TranslateAnimation(0.0f, -adContainer.getWidth(), 0.0f, 0.0f);
				}
			}
			else if(animationType == AnimationType.SLIDE_TTOB)
			{
				if(v == outerLayout) {
					anim = new TranslateAnimation(0.0f, 0.0f, -adContainer.getHeight(), 0.0f);
				}
				else {
					anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, adContainer.getHeight());
				}
			}
			else if(animationType == AnimationType.SLIDE_BTOT)
			{
				if(v == outerLayout) {
					anim = new TranslateAnimation(0.0f, 0.0f, adContainer.getHeight(), 0.0f);
				}
				else {
					anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -adContainer.getHeight());
				}
			}
			else if(animationType == AnimationType.FADE)
			{
				if(v == outerLayout) {
					anim = new AlphaAnimation(0.0f, 1.0f);
				}
				else {
					anim = new AlphaAnimation(1.0f, 0.0f);
				}
			}
		}
		if(anim != null)	{
			int duration = 500;
			if(animationType == AnimationType.FADE)	{
				duration = 1000;
			}

			anim.setFillAfter(true);
			anim.setDuration(duration);

			v.setAnimation(anim);
			if(v == outerLayout) {
				// Only the incoming animation gets the listener, so the before layer is cleaned up
				// once per swap.
				currentAnimation = anim;
				currentAnimation.setAnimationListener(animationListener);
			}
		}
	}

	/**
	 * Created on first use.
	 */
	private AdStateUtil getStateUtil() {
		if(stateUtil == null) {
			stateUtil = new AdStateUtil();
		}

		return stateUtil;
	}

	/**
	 * State changes go to AdStateUtil and the log; NetworkHandler reads the state back through
	 * getState to skip retries while paused.
	 */
	void updateState(ADState state) {
		getStateUtil().setState(state);
		Log.getInstance().d(TAG, "ADState : " + state);
	}

	void updateStateError(ADState state, ADErrorCode errorCode) {
		getStateUtil().setState(state, errorCode);
		Log.getInstance().e(TAG, "ADState : " + state + "\n"
				 				+ "ADErrorCode : " + errorCode);
	}

	void updateStateErrorMsg(ADState state, ADErrorCode errorCode, String errorMsg) {
		getStateUtil().setState(state, errorCode, errorMsg);
		Log.getInstance().e(TAG, "ADState : " + state + "\n"
								+ "ADErrorCode : " + errorCode + "\n"
								+ "ErrorMsg : " + errorMsg);
	}

	public ADState getState() {
		return getStateUtil().getState();
	}

	private void setContext(Context context) {
		this.context	= context;
	}

	/**
	 * Client Id Getter.<br>
	 */
	public String getcId()
	{
		return this.clientId;
	}
	/**
	 * Client Id Setter.<br>
	 */
	public void setcId(String cId)
	{
		this.clientId	= cId;
	}

	/**
	 * Refresh Interval Getter.<br>
	 */
	public int getRefreshInterval()
	{
		return this.refreshInterval;
	}
	/**
	 * Refresh Interval Setter.<br>
	 */
	public void setRefreshInterval(int refreshInterval)
	{
		// Takes effect when applyAd next creates a refresh timer.
		this.refreshInterval	= refreshInterval;
	}

	/**
	 * Get Visibility.<br>
	 */
	@Override
	public int getVisibility()
	{
		// Returns the value stored by setVisibility, which requestAd checks.
		return this.visibility;
	}
	/**
	 * Set Visibility.<br>
	 */
	@Override
	public void setVisibility(int visibility)
	{
		// Stored first so requestAd sees it, then applied to the view.
		this.visibility = visibility;
		super.setVisibility(visibility);
	}

	/**
	 * Background Color Getter.<br>
	 */
	public String getBackgroundColor()
	{
		return this.backgroundColor;
	}
	/**
	 * Background Color Setter.<br>
	 */
	public void setBackgroundColor(String userBGColor)
	{
		// Only stores the fallback color string used by applyAd; this view's own background is not
		// changed.
		this.backgroundColor	= userBGColor;
	}

	/**
	 * User Terms Data Getter.<br>
	 */
	public boolean isTerms()
	{
		return this.terms;
	}
	/**
	 * User Terms Data Setter.<br>
	 */
	public void setTerms(boolean isTerms)
	{
		this.terms	= isTerms;
	}

	/**
	 * User Additional Data Getter.<br>
	 */
	public AdInfo getAdInfo()
	{
		return this.adInfo;
	}
	/**
	 * User Additional Data Setter.<br>
	 */
	public void setAdInfo(AdInfo adInfo)
	{
		// A non-null AdInfo here makes loadAd skip building one from the XML age and gender.
		this.adInfo	= adInfo;
	}

	/**
	 * Animation Setter.<br>
	 */
	public void setAnimationType(AnimationType animationType){
		// null is taken as FADE.
		if(animationType == null)
		{
			this.animationType = AnimationType.FADE;
		}
		else
		{
			this.animationType = animationType;
		}
	}

	/**
	 * for AD Log.<br>
	 */
	public void setSDKLog(String tag) {
		getStateUtil().setSDKLog(tag);
	}

	public AdListener getAdListener() {
		return adListener;
	}
	public void setAdListener(AdListener adListener) {
		// Kept here for the click callback and also handed to the state util, through which every
		// state change passes.
		this.adListener = adListener;
		getStateUtil().setAdListener(adListener);
	}
}
