/*
 * Shows a web board inside a WebView, either as the board tab or, when built with newHomeInstance,
 * as a home-data page with its own start URL. Each load through loadUrl adds locale and artist
 * headers. Pages on the free board host or on the start URL's host also get the session ID in a
 * cookie, in a header and in the user agent. WebViewClientClass keeps the session on in-page
 * navigation, sends write pages, app intents, store and mail links out of the WebView, and stops
 * the refresh spinner. WebViewBridge lets page script upload images and return to the start URL,
 * and shared flags tie loadUrlFromOutside, onResume and the page callbacks together.
 */
package io.bluemoon.activity.eachStar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.unity3d.ads.android.UnityAds;

import io.bluemoon.activity.webview.CommonWebViewBridge;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.fileuploader.FileUploader;
import io.bluemoon.fileuploader.FileUploaderListener;
import io.bluemoon.helper.ArtistHelper;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.utils.ViewUtil;
import io.bluemoon.values.Values;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class Fm_WebBoard extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener{

	public Fm_WebBoard() {
		super(R.layout.fm_web_board);
	}

	/**
	 * Builds a home-data instance. Its start URL is loaded instead of the default board, onResume
	 * never reloads it, and its padding and write-page handling follow the home layout. Passing
	 * "@@" leaves the WebView empty at start.
	 */
	public static Fm_WebBoard newHomeInstance(String startUrl){
		Fm_WebBoard fm = new Fm_WebBoard();
		fm.isHomeData = true;
		fm.startUrl = startUrl;
		return fm;
	}

	/**
	 * Last URL requested. Both loadUrl and each navigation seen in shouldOverrideUrlLoading set
	 * it, and javascript: calls through loadUrl overwrite it too.
	 */
	public String nowUrl = null;
	/**
	 * Static, so every instance shares it: when true, the first load and tab reselection open the
	 * free board instead of the artist board.
	 */
	public static boolean isStartFree = false;

	private SwipeRefreshLayout swipeLayout;
	private WebView webView;
	/**
	 * Set by loadUrlFromOutside and consumed by the next onPageStarted, which then switches the
	 * main fragment to the board tab.
	 */
	private boolean moveTabOnPageStarted = false;
	/**
	 * Set by loadUrlFromOutside so the following onResume skips its reload and keeps the URL just
	 * loaded; that onResume clears it.
	 */
	private boolean preventReloadOnResume = false;
	private boolean isHomeData = false;
	private String startUrl = null;

	@Override
	public void onResume() {
		super.onResume();

		// Consumes the one-shot skip flag. Otherwise a non-home instance shows the pending ad
		// prompt, if any, and reloads the current page.
		if(preventReloadOnResume)
			preventReloadOnResume = false;
		else
		{
			// NO Reload in news tab
			if(!isHomeData)
			{
				{
					if(isShowAds){
						showUnityAds();
						isShowAds = false;
					}
					reload();
				}
			}
		}
	}

	private Dialog unityDlg = null;
	/**
	 * Raised from page script through actShare; the prompt appears on the next onResume of a
	 * non-home instance and the flag is then cleared.
	 */
	private boolean isShowAds = false;

	private void showUnityAds(){
		View v = ViewUtil.inflaterView(getRealActivity(), R.layout.fm_dlg_ask_unityads);
		FrameLayout fl = (FrameLayout)v.findViewById(R.id.flUnityAdsDlg);
		ImageView btnCloseUnityAds = (ImageView)v.findViewById(R.id.btnCloseUnityAds);

		// An empty listener makes the frame clickable, so taps on it are taken by the frame and do
		// nothing.
		fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		unityDlg = DialogUtil.getInstance().createCustomDialog(getContext(), v, true);

		btnCloseUnityAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(unityDlg.isShowing()){
					unityDlg.dismiss();
				}
			}
		});

		// The prompt is shown only when Unity Ads reports it can show an ad; otherwise the dialog
		// is built but not displayed.
		if(unityDlg != null && UnityAds.canShow() && !unityDlg.isShowing()) {
			unityDlg.show();
		}
	}

	@Override
	public void initViews(LayoutInflater inflater, View v) {

		webView = (WebView) v.findViewById(R.id.webView);
		// Base user agent: the platform string plus a marker. loadUrl and the client append the
		// session ID to this base, or restore it, per host.
		userAgentString = webView.getSettings().getUserAgentString() + "FandomWebView;";
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClientClass());
		webView.setWebChromeClient(new WebChromeClientClass());

		swipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeLayout);
		swipeLayout.setColorSchemeColors(
				getResources().getIntArray(R.array.swipeRefreshColors));
		swipeLayout.setOnRefreshListener(this);
		// 스와이프 셋팅
		swipeLayout.setEnabled(true);

		if(getRealActivity() != null)
		{
			// Exposed to page script under the name android, and added before the first load so
			// the start page can call it.
			webView.addJavascriptInterface(new WebViewBridge(getRealActivity(), webView), "android");

			// Leaves 50dp at the bottom when the activity's addIsShown returns true, and none
			// otherwise.
			if(getRealActivity().addIsShown()){
				swipeLayout.setPadding(0,0,0, (int)DimUtil.getPxByDp(getRealActivity(), 50));
			}
			else {
				swipeLayout.setPadding(0,0,0, (int)DimUtil.getPxByDp(getRealActivity(), 0));
			}
		}

		// With no start URL, the default board URL becomes startUrl, so isBoardUrl and reinit use
		// its host even when the free board is loaded first.
		if(startUrl == null) {
			startUrl = getDefaultUrl();
			loadUrl(isStartFree ? getFreeUrl() : getDefaultUrl());
		} else if (!startUrl.equals("@@"))
			loadUrl(startUrl);

		// Home-data pages replace the padding set above with the top and bottom bar heights.
		if(isHomeData){
			float top = getContext().getResources().getDimension(R.dimen.data_top_ui_height);
			float bottom = getContext().getResources().getDimension(R.dimen.data_bottom_ui_height);

			swipeLayout.setPadding(0, (int)top,0, (int) bottom);
		}
	}

	@Override
	public void onRefresh() {
		// The spinner is turned off again in onPageFinished.
		swipeLayout.setRefreshing(true);
		reload();
	}

	@Override
	public FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity)getActivity();
	}

	/**
	 * 탭 리셀렉트시에 호출이 된다.
	 */
	public void tabReselected() {
		// Returns to the free or artist board root, not to startUrl, so a home-data instance also
		// lands on the board.
		loadUrl(isStartFree ? getFreeUrl() : getDefaultUrl());
	}

	public void reload(){
		// Does nothing before initViews or before any page has a URL; going through loadUrl
		// resends the headers.
		if(webView != null && webView != null && webView.getUrl() != null)
			loadUrl(webView.getUrl());
	}

	private static String URL_BLANK = "about:blank";

	/**
	 * Turns an intent: URL into an Intent limited to browsable activities, with component and
	 * selector cleared so the page can only name a package and action, not a specific component.
	 */
	private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
		Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		return intent;
	}

	/**
	 * Example: for a page on the start URL's host, the user agent becomes the base plus
	 * "JSESSIONID=<id>;" and the Cookie and sessionID headers carry the same ID. For another host
	 * the base user agent is restored. A javascript: URL keeps whichever user agent is set, so
	 * calling page script does not drop the session.
	 */
	public void loadUrl(String url) {
		if(webView != null)
		{
			nowUrl = url;
			Map<String, String> headers = new HashMap<>();
			if (isBoardUrl(url)) {
				webView.getSettings().setUserAgentString(userAgentString + "JSESSIONID=" + MainUserCtrl.getInstance().getSessionID() + ";");
				headers.put("Cookie", "JSESSIONID="+ MainUserCtrl.getInstance().getSessionID() );
				headers.put("sessionID", MainUserCtrl.getInstance().getSessionID());
			} else if (url != null && !url.startsWith("javascript:")) {
				webView.getSettings().setUserAgentString(userAgentString);
			}
			// countryCode and idol are sent on every load, whether or not the URL is on a board
			// host.
			headers.put("countryCode", ""+ LocaleUtil.getLanguageCode().value);
			headers.put("idol", ArtistHelper.getInstance().getArtistUrl());

			webView.loadUrl(url, headers);
			if(Values.IS_DEBUG) Log.e("Fm_WebBoard", "loadUrl: " + url);
		}
	}

	public String getDefaultUrl() {
		// Example: artist ID 7 and board name b give
		// board.php?artistID=7&bo_table=b&first_load=true.
		String result = "http://v4.starboard.example/bbs/board.php" +"?" + "artistID" + "=" + getRealActivity().getArtistID()
				+"&" + "bo_table" + "=" + ArtistHelper.getInstance().getBoardName()
				+"&" + "first_load" + "=" + "true"
				;
		return result;
	}

	public String getFreeUrl(){
		return "http://v4.starboard.example/bbs/board.php" + "?" + "bo_table" + "=" + "free";
	}

	/**
	 * A null URL or one without a host, such as javascript: or about:blank, is not a board URL.
	 * Matching is by host only and ignores case, so any path on those hosts gets the session.
	 */
	private boolean isBoardUrl(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host == null) return false;
		if (host.equalsIgnoreCase(Uri.parse(getFreeUrl()).getHost())) return true;
		return startUrl != null && host.equalsIgnoreCase(Uri.parse(startUrl).getHost());
	}

	/**
	 * 외부에서 링크를 눌러 탭을 바꾸는경우 이함수를 호출한다.
	 */
	public void loadUrlFromOutside(EachStarActivity activity, String url) {
		// Loading about:blank first leaves a blank entry that onKeyDown steps over, so Back from
		// the new page goes straight to the page before it.
		if(webView != null) {
			webView.loadUrl(URL_BLANK);
			loadUrl(url);
			moveTabOnPageStarted = true;
			preventReloadOnResume = true;
		} else {
			if(activity != null)
			{
				Fm_EachStarMain fm_EachStarMain = activity.fm_EachStarMain;
				if(fm_EachStarMain != null && fm_EachStarMain.fm_webBoard != null)
				{
					startUrl = url;
					fm_EachStarMain.setCurrTabType(TabType.BOARD);
				}
			}
		}
	}

	/**
	 * Returns true only when Back moved the WebView back, so the caller can use its own handling
	 * otherwise. Must run after initViews, as it reads webView.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventResult = false;

		if ( keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() )
		{
			if(!isHomeData) {
				WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
				// For a non-home page whose previous entry is the blank page left by
				// loadUrlFromOutside, Back goes back twice so the blank page is never shown.
				String previous = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();

				if(URL_BLANK.equals(previous))
				{
					webView.goBack();
				}
				webView.goBack();
				eventResult = true;
			}
			else {
				webView.goBack();
				eventResult = true;
			}
		}

		return eventResult;
	}

	private String userAgentString;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 히스토리를 지우고 시작 url을 다시 로드한다.
	 */
	public void reinit() {
		// 현재 webview를 초기화 해야한다.
		// reload 대신 webview를 다시 loadurl한다.
		webView.clearHistory();
		loadUrl(startUrl);
	}

	private class WebChromeClientClass extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	private class WebViewClientClass extends WebViewClient {
		/**
		 * Returning true cancels the WebView's own load; false lets it load the URL in place.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean retValue = true;

			nowUrl = url;

			// Write pages open in a separate activity and are never loaded here. For home-data
			// instances the start URL or a ca_type=fanfic parameter picks the fanfic or fanart
			// editor. If neither matches, no activity starts and the load is still cancelled.
			if(url.contains("write.php")) {
				if(!isHomeData) {
					BoardWebViewActivity.startActivity(getRealActivity()
							, getString(R.string.tab_board)
							, url, getRealActivity().getArtistID());
				}
				else{
					if(startUrl.startsWith("http://board-site.example/fanfic_home.php") || url.contains("ca_type=fanfic")){
						BoardWebViewActivity.startActivityForFanFic(getRealActivity()
								, getString(R.string.tab_fanfic)
								, url, getRealActivity().getArtistID());
					} else if(startUrl.startsWith("http://board-site.example/fanart.php?bo_table=")){
						BoardWebViewActivity.startActivityForFanart(getRealActivity()
								, getString(R.string.tab_fanart)
								, url, getRealActivity().getArtistID());
					}
				}
			} else if (url != null && (url.startsWith("intent://") || url.startsWith("intent:kakao"))) {
				// An app intent opens the installed app, or its store page when the package has no
				// launch intent. Any failure is only logged and the load stays cancelled.
				try {
					Intent intent = parseBrowsableIntent(url);
					if (intent != null) {
						// 앱이 설치되어 있으면 앱으로, 없으면 마켓으로 이동합니다.
						Intent _existPackage = getRealActivity().getPackageManager().getLaunchIntentForPackage(intent.getPackage());

						if (_existPackage != null) {
							startActivity(intent);

						} else {
							Intent _marketIntent = new Intent(Intent.ACTION_VIEW);
							_marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
							startActivity(_marketIntent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url != null && url.startsWith("market://")) {
				try {
					Intent intent = parseBrowsableIntent(url);
					if (intent != null) {
						startActivity(intent);
					}
				} catch (URISyntaxException e) {
					// A market: URL that cannot be parsed is handed back to the WebView, while a
					// missing store app is only logged and the load stays cancelled.
					e.printStackTrace();
					retValue = false;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if(url != null && url.startsWith("mailto:")){
				try {
					Intent intent = parseBrowsableIntent(url);
					if (intent != null) {
						startActivity(intent);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
					retValue = false;
				}
			}
			else {
				// Ordinary links load in place with the user agent matched to the target host. The
				// WebView loads these itself without loadUrl's headers, so the user agent carries
				// the session ID.
				view.getSettings().setUserAgentString(isBoardUrl(url)
						? userAgentString + "JSESSIONID=" + MainUserCtrl.getInstance().getSessionID() + ";"
						: userAgentString);
				retValue = false;
			}

			return retValue;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A board page reached by going back after a link to another site gets the session again.
			if(isBoardUrl(url))
				view.getSettings().setUserAgentString(userAgentString + "JSESSIONID=" + MainUserCtrl.getInstance().getSessionID() + ";");
			// Switches to the board tab once, on the first page start after loadUrlFromOutside.
			if(moveTabOnPageStarted)
			{
				FandomBaseActivity realActivity = getRealActivity();
				if(realActivity != null && realActivity instanceof EachStarActivity)
				{
					Fm_EachStarMain fm_EachStarMain = ((EachStarActivity) realActivity).fm_EachStarMain;
					if(fm_EachStarMain != null && fm_EachStarMain.fm_webBoard != null)
					{
						fm_EachStarMain.setCurrTabType(TabType.BOARD);
					}
				}
				moveTabOnPageStarted = false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Ends the spinner started by onRefresh; other loads finish with it already off.
			if(swipeLayout.isRefreshing())
				swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Page script calls these JavascriptInterface methods off the UI thread, so WebView work is
	 * posted to the UI thread.
	 */
	private class WebViewBridge extends CommonWebViewBridge {
		private WebView mAppView;
		private Activity mContext;

		public  WebViewBridge(Activity context, WebView view)
		{
			super(context, view);
			mAppView = view;
			mContext = context;
		}

		@JavascriptInterface
		public void uploadImageNotRatio() {

			// Stops when logonCheck reports the user is not logged in; nothing is uploaded.
			if (MainUserCtrl.getInstance().logonCheck(getRealActivity()) == false) {
				return;
			}

			// Uploads without a fixed aspect ratio; uploadImage below differs only in passing a
			// 1:1 ratio.
			FileUploader.get().upload(getRealActivity(), getRealActivity().getArtistID()
					, FileUploader.UploadImgType.Default
					, false, true, null
					, new FileUploaderListener() {
						@Override
						public void OnCompleted(ImageInfoDTO[] arr) {
							for (ImageInfoDTO v : arr) {
								OnCompleted(v);
							}
						}

						@Override
						public void OnCompleted(final ImageInfoDTO imageInfoDTO) {
							// An empty result shows a failure toast and sends nothing to the page.
							if (imageInfoDTO == null || StringUtil.isEmpty(imageInfoDTO.url)) {
								DialogUtil.getInstance().showToast(getRealActivity(), R.string.inputFail);
								return;
							}

							getRealActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String url = imageInfoDTO.url;

									if(imageInfoDTO.hasFrame)
									{
										// Animated images use a suffixed file, inserted before the
										// last dot: a/b.gif becomes a/b_ani.gif.
										int p = url.lastIndexOf(".");
										url = url.substring(0, p) + "_ani" + url.substring(p);
									}

									// Calls the page's onAddImage through loadUrl. As a
									// javascript: URL it keeps the current user agent, but it
									// updates nowUrl.
									Fm_WebBoard.this.loadUrl("javascript:onAddImage(\"" + url + "\")");
								}
							});
						}
					});
		}
		@JavascriptInterface
		public void uploadImage() {

			if (MainUserCtrl.getInstance().logonCheck(getRealActivity()) == false) {
				return;
			}

			// Same flow as uploadImageNotRatio, but the picker is given a 1:1 ratio.
			FileUploader.get().upload(getRealActivity(), getRealActivity().getArtistID()
					, FileUploader.UploadImgType.Default
					, false
					, true
					, new int[]{1, 1}
					, new FileUploaderListener() {
						@Override
						public void OnCompleted(ImageInfoDTO[] arr) {
							for (ImageInfoDTO v : arr) {
								OnCompleted(v);
							}
						}

						@Override
						public void OnCompleted(final ImageInfoDTO imageInfoDTO) {
							if (imageInfoDTO == null || StringUtil.isEmpty(imageInfoDTO.url)) {
								DialogUtil.getInstance().showToast(getRealActivity(), R.string.inputFail);
								return;
							}

							getRealActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {


									String url = imageInfoDTO.url;

									if(imageInfoDTO.hasFrame)
									{
										int p = url.lastIndexOf(".");
										url = url.substring(0, p) + "_ani" + url.substring(p);
									}

									Fm_WebBoard.this.loadUrl("javascript:onAddImage(\"" + url + "\")");
								}
							});
						}
					});
		}

		@JavascriptInterface
		public void goToLanding() {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same steps as reinit, run on the UI thread because page script calls this
					// method.
					Fm_WebBoard.this.webView.clearHistory();
					Fm_WebBoard.this.loadUrl(startUrl);
				}
			});
		}

		@JavascriptInterface
		public void actShare() {
			// Only raises the flag; the ad prompt waits for the next onResume.
			isShowAds = true;
		}
	}
}
