/*
 * Shows the artist's home page in a WebView and always sends the session ID in the user agent, a
 * cookie and a header. Links that are not app intents, store links or quiz pages go to the board
 * fragment through loadUrlFromOutside, which loads them in the board tab, so the home page stays
 * put. The bridge lets page script check whether an app is installed and open schedule screens.
 * Each time the tab becomes visible, the page's resetSwiper function is called.
 */
package io.bluemoon.activity.eachStar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.schedule.ScheduleActivity;
import io.bluemoon.activity.webview.CommonWebViewBridge;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.StringUtil;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Fm_WebHome extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener {

	private WebView webView;
	private SwipeRefreshLayout swipeLayout;

	public Fm_WebHome() {
		super(R.layout.fm_web_board);
	}

	@Override
	public void initViews(LayoutInflater inflater, View view) {
        webView = (WebView) view.findViewById(R.id.webView);

		Log.i("Fm_WebHome", "userAgent : " + webView.getSettings().getUserAgentString());
        userAgentString = webView.getSettings().getUserAgentString() + "FandomWebView;";
        webView.getSettings().setJavaScriptEnabled(true);
		// Cache is off, so each load and refresh fetches the home page again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClientClass());
        webView.setWebChromeClient(new WebChromeClientClass());

		// Added before the first load so the page can reach the bridge as soon as it runs.
		webView.addJavascriptInterface(new WebViewBridge(getActivity(), webView), "android");

        loadUrl(webView, getUrl());

        swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeColors(
				getResources().getIntArray(R.array.swipeRefreshColors));
        swipeLayout.setOnRefreshListener(this);
        // 스와이프 셋팅
        swipeLayout.setEnabled(true);

        if(getRealActivity() != null)
        {
            if(getRealActivity().addIsShown()){
                swipeLayout.setPadding(0,0,0, (int)DimUtil.getPxByDp(getRealActivity(), 50));
            }
            else {
                swipeLayout.setPadding(0,0,0, (int)DimUtil.getPxByDp(getRealActivity(), 0));
            }
        }

		// Expects the main fragment to be present in the activity; its floating button gets the
		// stamp icon when this tab's views are built.
		Fm_EachStarMain rootFragment = (Fm_EachStarMain)getRealActivity().getFragment(Fm_EachStarMain.class);
		rootFragment.setFloatingButtonIcon(R.drawable.icon_stamp);
	}

	/**
	 * 탭 리셀렉트시에 호출이 된다.
	 *
	 */
	public void tabReselected() {
		// Reloads the page currently shown. onRefresh, by contrast, requests the home URL again
		// with the session headers.
		webView.reload();
	}

	private String userAgentString;

	private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
		Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		return intent;
	}

	/**
	 * Unlike the board fragment there is no host check: the session goes with every URL loaded
	 * here.
	 */
	private void loadUrl(WebView a_webView, String a_url) {
        a_webView.getSettings().setUserAgentString(userAgentString + "JSESSIONID=" + MainUserCtrl.getInstance().getSessionID() + ";");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", "JSESSIONID="+ MainUserCtrl.getInstance().getSessionID() );
        headers.put("sessionID", MainUserCtrl.getInstance().getSessionID());

		a_webView.loadUrl(a_url, headers);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		swipeLayout.setRefreshing(true);
		loadUrl(webView, getUrl());
		webView.reload();
	}

    private class WebChromeClientClass extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

	}

	private class WebViewClientClass extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			FandomBaseActivity fragmentActivity = getRealActivity();

			// An app intent opens the installed app or its store page and cancels the load. If
			// parsing or launching fails, control reaches return false and the WebView tries the
			// URL itself.
			if( url != null && url.startsWith("intent://") ){

				try {
					Intent intent = parseBrowsableIntent(url);
								Intent _existPackage = getActivity().getPackageManager().getLaunchIntentForPackage(intent.getPackage());

					if (_existPackage != null) {
						startActivity(intent);

					} else
					{
						Intent _marketIntent = new Intent(Intent.ACTION_VIEW);
						_marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
						startActivity(_marketIntent);
					}

					return true;
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			} else if( url != null && url.startsWith("market://")){
				// market: links go to the store. A parse failure falls through to false, while a
				// missing store app only cancels the load.
				try {
					Intent intent = parseBrowsableIntent(url);
					if (intent != null) {
						startActivity(intent);
					}
					return true;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					return true;
				}

			} else if(url.contains("http://quizplay.example") || url.contains("http://quizplay.example/")
					|| url.contains("quizplay.example")
					|| url.contains("http://quizgame.example") || url.contains("http://quizgame.example/")
					|| url.contains("quizgame.example")
					){

				GameWebViewActivity.startActivityMangsang((FandomBaseActivity) getActivity(), url, true);
				return true;

			} else {
				// Every other link is loaded in the board tab and the home page stays where it is.
				// Without the board fragment, control reaches return false and the home WebView
				// loads it itself.
				if(fragmentActivity != null && fragmentActivity instanceof EachStarActivity)
				{

					Fm_EachStarMain fm_EachStarMain = ((EachStarActivity) fragmentActivity).fm_EachStarMain;
					if(fm_EachStarMain != null && fm_EachStarMain.fm_webBoard != null)
					{
						fm_EachStarMain.fm_webBoard.loadUrlFromOutside((EachStarActivity)fragmentActivity, url);
						return true;
					}
				}
			}

            return false;
        }

		@Override
		public void onPageFinished(WebView view, String url) {

			if(swipeLayout.isRefreshing())
				swipeLayout.setRefreshing(false);
		}
	}


	public FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}

	public String getUrl() {
		// Example: artist ID 7 gives new_home.php?artistID=7&home=true.
		return "http://v4.starboard.example/new_home.php" + "?" + "artistID" + "=" + getRealActivity().getArtistID() + "&" + "home" + "=true";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Acts only after initViews; each time the tab becomes visible it calls the page's
		// resetSwiper function.
		if(webView != null && isVisibleToUser)
		{
			webView.loadUrl("javascript:resetSwiper()");
		}
	}

	public class WebViewBridge extends CommonWebViewBridge {
		private WebView mAppView;
		private Activity mContext;

		public  WebViewBridge(Activity context, WebView view)
		{
			super(context, view);
			mAppView = view;
			mContext = context;
		}

		@JavascriptInterface
		public boolean isInstall(String intentStr) {

			Intent intent;
			boolean result = true;
			try {
				intent = Intent.parseUri(intentStr, Intent.URI_INTENT_SCHEME);

				Intent _existPackage = getActivity().getPackageManager().getLaunchIntentForPackage(intent.getPackage());

				if (_existPackage != null) {
					result = true;

				} else
				{
					result = false;
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@JavascriptInterface
		public void goToScheduleDetail(long id) {
			ScheduleActivity.viewScheduleDetail(getRealActivity(), id);
		}

		@JavascriptInterface
		public void goToSchedule(String dateString) {
			// Opens the daily schedule for a yyyy-MM-dd date; an empty or unparsable string falls
			// back to the current date.
			Calendar calendar = Calendar.getInstance();
			if (StringUtil.isEmpty(dateString)) {
				calendar.setTime(new Date());
			} else {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					calendar.setTime(sdf.parse(dateString));
				} catch (ParseException e) {
					e.printStackTrace();
					calendar.setTime(new Date());
				}
			}
			ScheduleActivity.viewDailySchedule(getRealActivity()
					, LocaleUtil.getLanguageCode().value
					, calendar);
		}
	}
}
