/*
 * Handles the messages of the ad request sent by AdView.requestContent, on the thread that built
 * the AdView. What 0 clears the old content, 1 is a network error, and 2 carries the XML reply,
 * which is parsed with SAX and judged by the first entry's result code. For code "200" it copies
 * link, size, install and color data into AdView, then either hands the image URL to
 * imageRequestHandler or builds a new AdWebView for HTML content, whose finished page calls
 * showAd. Failures record an error and stop refreshing; most also schedule the 15-second retry
 * while refreshing is on and the state is not AdPause, but codes "1", "2" and "4" do not.
 */
package kr.co.priretec.remonsdk;

import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADState;
import kr.co.priretec.remonsdk.network.SaxParserHandler;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class NetworkHandler extends Handler {
	/**
	 * Fields of this view are read and written directly.
	 */
	AdView adView;

	NetworkHandler(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 0: {
				Log.getInstance().d(AdView.TAG, "networkHandler DID_START");
				adView.contentList = null;
				adView.contentData = null;
			}
			break;
			case 2:
				Log.getInstance().d(AdView.TAG, "networkHandler DID_SUCCEED");
				String xml = (String) message.obj;
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					SaxParserHandler saxParser = new SaxParserHandler();
					xr.setContentHandler(saxParser);

					// The reply is handed to the parser as UTF-8 bytes.
					InputStream ips = new ByteArrayInputStream(xml.getBytes("utf-8"));
					xr.parse(new InputSource(ips));

					adView.contentList = saxParser.getData();
					// Only the first entry is used; an empty list throws here and ends in
					// LOAD_AD_ERROR below.
					adView.contentData = adView.contentList.get(0);

					if(adView.contentData != null) {
						if("200".equals(adView.contentData.getResultCode())) {
							// A good reply cancels any pending retry.
							adView.stopReloadTimer();

							adView.updateState(ADState.AdRequestSuccess);
							adView.telLink		= adView.contentData.isTelLink();
							adView.linkAdTel	= adView.contentData.getLinkAdTel();
							adView.linkAdUrl	= adView.contentData.getLinkAdURL();

							adView.adType = RemonUtil.AdSizeToType(adView.contentData.getImageAdSize());
							adView.sizeCode = adView.contentData.getSizeCode();
							// The size is applied on the first good reply only. Height is the ad's
							// height times density, scaled by 1.5 when density is at most 1: a
							// height of 50 gives 100 px at density 2.0 and 75 px at density 1.0.
							// The three containers share that one params object.
							if(adView.sizeUnset) {
								Point p = RemonUtil.AdTypeToSize(adView.adType);
								float DP = adView.context.getResources().getDisplayMetrics().density;
								float valueF = DP > 1 ? 1.0f : 1.5f;
								adView.adContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(p.y * DP * valueF)));
								adView.outerLayout.setLayoutParams(adView.adContainer.getLayoutParams());
								adView.beforeContainer.setLayoutParams(adView.adContainer.getLayoutParams());
								adView.sizeUnset = false;
							}

							adView.installPkgName = adView.contentData.getInstallPkgName();
							adView.installAppKey = adView.contentData.getInstallAppKey();
							adView.adNum = adView.contentData.getAdnum();
							// Install tracking needs all four values; otherwise a receiver left
							// from an earlier click is unregistered.
							if(adView.installPkgName != null && adView.installAppKey != null && adView.adNum != null && adView.sizeCode != null) {
								Log.getInstance().i(AdView.TAG,
										"########## CPI Ad ##########\n" +
												"pkgname : " + adView.installPkgName + "\n" +
												"key : " + adView.installAppKey + "\n" +
												"adNum : " + adView.adNum + "\n" +
												"sizeCode : " + adView.sizeCode);
							}
							else	{
								Log.getInstance().d(AdView.TAG, "########## is not CPI Ad ##########");
								if(adView.installReceiver != null) {
									try {
										adView.context.unregisterReceiver(adView.installReceiver);
										adView.installReceiver = null;
									} catch(Exception e) {
										Log.getInstance().e(AdView.TAG, "installReceiver unregisterReceiver Exception : " + e.toString());
									}
								}
							}

							// Colors shift only when the reply has one, so the old color moves to
							// the before layer.
							if(adView.contentData != null && adView.contentData.getBackgroundColor() != null)	{
								adView.beforeBackgroundColor = adView.nowBackgroundColor;
								adView.nowBackgroundColor = adView.contentData.getBackgroundColor();
							}

							// Image ads need a link (URL or phone) plus an image URL and size;
							// otherwise HTML content is tried, and with neither the reply counts
							// as no ad.
							if((adView.linkAdUrl != null || adView.linkAdTel != null) && adView.contentData.getImageAdURL() != null && adView.contentData.getImageAdSize() != null) {
								Log.getInstance().i(AdView.TAG, "########## Default Ad ##########");
								if(adView.imageRequestHandler == null)	{
									Log.getInstance().e(AdView.TAG, "contentHandler null");
									// After releaseHandlers no download can start, so handling
									// stops here.
									return;
								}
								String imageUrl = adView.contentData.getImageAdURL();
								Message msg = adView.imageRequestHandler.obtainMessage(1, imageUrl);
								adView.imageRequestHandler.sendMessage(msg);
							}
							else if(adView.contentData.getHtml() != null) {
								Log.getInstance().d(AdView.TAG, "########## HTML Ad ##########");
					   			// HTML ads always use a white background.
					   			adView.nowBackgroundColor = "#FFFFFFFF";

					   			if(adView.nowAdWebView != null) {
									adView.nowAdWebView.clearCache(true);
									adView.nowAdWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					   				adView.nowAdWebView.destroyDrawingCache();
					   				adView.nowAdWebView.clearHistory();
					   				adView.nowAdWebView.clearDisappearingChildren();
					   			}
					   			// Empties the app's cache directory before the new page loads.
					   			adView.clearCacheDir((File)null);
					   			// A new web view is built for every HTML reply; the old instance
					   			// is not destroyed here.
					   			adView.nowAdWebView = new AdWebView(adView.context);
								adView.nowAdWebView.clearCache(true);
								adView.nowAdWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					   			adView.nowAdWebView.destroyDrawingCache();
					   			adView.nowAdWebView.getSettings().setJavaScriptEnabled(true);
								adView.nowAdWebView.getSettings().setLoadWithOverviewMode(true);
								adView.nowAdWebView.setVerticalScrollBarEnabled(false);
								adView.nowAdWebView.setVerticalScrollbarOverlay(true);
								adView.nowAdWebView.setHorizontalScrollBarEnabled(false);
								adView.nowAdWebView.setHorizontalScrollbarOverlay(true);
								// API 11 is HONEYCOMB; software rendering is used from there on.
								if(Build.VERSION.SDK_INT >= 11) {
					            	adView.nowAdWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					            }
								// Relative references in the HTML resolve against the app's asset
								// folder.
								adView.nowAdWebView.loadDataWithBaseURL("file:///android_asset/", adView.contentData.getHtml(), "text/html", "UTF-8", null);
								adView.nowAdWebView.setWebViewClient(new WebViewClient() {

									@Override
									public void onPageFinished(WebView view, String url)
									{
										Log.getInstance().e(AdView.TAG, "onPageFinished");
										// True only while showAd runs: ShowAdTask's onPreExecute,
										// and so applyAd, runs inside that call, so the web view
										// branch is taken; finally resets the flag for later image
										// ads.
										adView.nowIsWebView	= true;
										try	{
											adView.showAd();
										}	catch(Exception e)	{
											Log.getInstance().e(AdView.TAG, "showAd Exception : " + e.toString());
										}
										finally	{
											adView.nowIsWebView = false;
										}
									}
									@Override
									 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)	{
										adView.updateStateErrorMsg(ADState.AdError, ADErrorCode.CONNECTION_ERROR, description);
										adView.stopRefreshTimer();
										//실패시 15초 후에 자동 리로드가 되게 함.
										adView.stopReloadTimer();
										if(adView.refreshEnabled)	{
											adView.restartReloadTimer();
										}
									}

								});
							}
							else {
								adView.updateStateError(ADState.AdError, ADErrorCode.NO_AD);
								adView.stopRefreshTimer();
								//실패시 15초 후에 자동 리로드가 되게 함.
								adView.stopReloadTimer();
								// No retry while paused; onResume resumes only timers that already
								// exist.
								if(adView.refreshEnabled && adView.getState() != ADState.AdPause) {
									adView.restartReloadTimer();
								}
							}
						}
						else if("0".equals(adView.contentData.getResultCode())) {
							// Code "0" means there is no ad to serve.
							adView.updateStateError(ADState.AdError, ADErrorCode.NO_AD);
							adView.stopRefreshTimer();
							//실패시 15초 후에 자동 리로드가 되게 함.
							adView.stopReloadTimer();
							if(adView.refreshEnabled && adView.getState() != ADState.AdPause) {
								adView.restartReloadTimer();
							}
						}
						else if("1".equals(adView.contentData.getResultCode())) {
							// Codes "1", "2" and "4" are configuration errors and schedule no
							// retry.
							adView.updateStateError(ADState.AdError, ADErrorCode.INVALID_CLIENT_ID);
						}
						else if("2".equals(adView.contentData.getResultCode())) {
							adView.updateStateError(ADState.AdError, ADErrorCode.INVALID_CLIENT_ID_OR_PACKAGENAME);
						}
						else if("4".equals(adView.contentData.getResultCode())) {
							adView.updateStateError(ADState.AdError, ADErrorCode.INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION);
						}
						else	{
							// Any other code is treated as a connection error and retried.
							adView.updateStateError(ADState.AdError, ADErrorCode.CONNECTION_ERROR);
							adView.stopRefreshTimer();
							//실패시 15초 후에 자동 리로드가 되게 함.
							adView.stopReloadTimer();
							if(adView.refreshEnabled && adView.getState() != ADState.AdPause) {
								adView.restartReloadTimer();
							}
						}

						ips.close();
						xr.setContentHandler(null);
					}
				}	catch(Exception e)	{
					// Any exception while parsing or applying the reply ends here as
					// LOAD_AD_ERROR.
					adView.updateStateError(ADState.AdError, ADErrorCode.LOAD_AD_ERROR);
					Log.getInstance().e(AdView.TAG, "Exception : " + e.toString());
					adView.stopRefreshTimer();
					//실패시 15초 후에 자동 리로드가 되게 함.
					adView.stopReloadTimer();
					if(adView.refreshEnabled && adView.getState() != ADState.AdPause) {
						adView.restartReloadTimer();
					}
				}
			break;
			case 1:
				// Network failure: obj carries the Exception.
				Exception e = (Exception)message.obj;
				Log.getInstance().e(AdView.TAG, "networkHandler DID_ERROR : " + e.toString());
				adView.updateStateError(ADState.AdError, ADErrorCode.CONNECTION_ERROR);
				adView.stopRefreshTimer();
				//실패시 15초 후에 자동 리로드가 되게 함.
				adView.stopReloadTimer();
				if(adView.refreshEnabled && adView.getState() != ADState.AdPause) {
					adView.restartReloadTimer();
				}
			break;
			default:
			break;
		}
	}

}
