/*
 * Requests an interstitial ad from the server and opens AdActivity to show it. requestAd checks
 * the client id, permissions and declared activities, builds the request URL from AdURL and
 * AdUserData, then gets an advertising id, either cached through RemonUtil or fetched by
 * AndroidAdIdTask. sendAdRequest issues the GET, and networkHandler parses the XML reply into the
 * shared fields. It then either shows an HTML ad directly, or passes the image URL to urlHandler,
 * whose download reaches imageHandler, which saves the bitmap and calls showAdActivity. Every step
 * reports progress or errors through the lazily created AdStateUtil, and setcId must be called
 * before requestAd.
 */
package kr.co.priretec.remonsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADState;
import kr.co.priretec.remonsdk.common.AdConstant.AccountType;
import kr.co.priretec.remonsdk.common.AdContentData;
import kr.co.priretec.remonsdk.common.AdInfo;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.common.AdUserData;
import kr.co.priretec.remonsdk.common.InterstitialObject;
import kr.co.priretec.remonsdk.network.RemonHttpConnection;
import kr.co.priretec.remonsdk.network.SaxParserHandler;
import kr.co.priretec.remonsdk.util.AdStateUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AdInterstitial {

	final String tag = AdInterstitial.class.getSimpleName();
	Context context = null;
	private Activity activity = null;
	private String clientId = null;
	private boolean terms = false;
	private AdInfo adInfo = null;
	private ArrayList<AdContentData> contentDataList = null;
	private AdContentData contentData = null;
	private String userBGColor = null;
	private boolean useAutoClose = false;
	/**
	 * Default of 10 only reaches the ad when useAutoClose is true; showAdActivity skips it
	 * otherwise.
	 */
	private int autoCloseTime = 10;
	/**
	 * tel through sizeCode are overwritten by each reply with result code 200 and read later by
	 * showAdActivity.
	 */
	private String tel = null;
	private String link = null;
	private String html = null;
	private String sdkLog = null;
	private AdStateUtil stateUtil = null;
	private String installPkgName = null;
	private String installAppKey = null;
	private String adNum = null;
	private String sizeCode = null;
	public AdListener adListener = null;

	private BroadcastReceiver receiver;

	/**
	 * The same Activity serves as both activity and context. The listener goes to the state util,
	 * created here on first use, and to the AdSharedListener singleton.
	 */
	public AdInterstitial(Activity context, AdListener listener) {
		this.activity = context;
		this.context = context;
		this.adListener = listener;
		getStateUtil().setAdListener(adListener);
		AdSharedListener.sharedListener().setListener(adListener);
	}

	/**
	 * Runs the checks in order and reports only the first failure: client id, then permissions,
	 * then activity declarations.
	 */
	private boolean isRequestValid() {
		boolean flag = false;
		boolean clienIdFlg = false;

		if (clientId != null) {
			clienIdFlg = true;
		}

		if (clienIdFlg == false) {
			updateErrorState(ADState.AdError,
					AdConstant.ADErrorCode.INVALID_CLIENT_ID);
		} else {
			boolean permFlg = RemonUtil.CheckValidPermission(context);
			if (permFlg == false) {
				updateErrorState(ADState.AdError,
						AdConstant.ADErrorCode.PERMISSION_DENIED_ERROR);
			} else {
				boolean activitesFlg = RemonUtil.CheckValidActivity(context);
				if (activitesFlg == false) {
					updateErrorState(ADState.AdError,
							AdConstant.ADErrorCode.ACTIVITIES_IS_NOT_VAILD);
				} else {
					flag = true;
				}
			}
		}

		return flag;
	}

	/**
	 * Sets AdValidCheck before validating, so listeners see a state change even when a check fails
	 * at once.
	 */
	public void requestAd() {
		updateState(ADState.AdValidCheck);

		boolean flag = false;
		boolean clienIdFlg = false;

		if (clientId != null) {
			clienIdFlg = true;
		}

		// /// clientId validation check ///
		if (clienIdFlg == false) {
			updateErrorState(ADState.AdError,
					AdConstant.ADErrorCode.INVALID_CLIENT_ID);
		} else {
			// ///// Permission Check ///////
			boolean permFlg = RemonUtil.CheckValidPermission(context);
			if (permFlg == false) {
				updateErrorState(ADState.AdError,
						AdConstant.ADErrorCode.PERMISSION_DENIED_ERROR);
			} else {
				// ///// Activites Check ///////
				boolean activitesFlg = RemonUtil.CheckValidActivity(context);
				if (activitesFlg == false) {
					updateErrorState(ADState.AdError,
							AdConstant.ADErrorCode.ACTIVITIES_IS_NOT_VAILD);
				} else {
					flag = true;
				}
			}
		}

		if (flag == true) {
			Log.getInstance().e(tag, "load");
			// Reached only when all three checks passed.
			updateState(ADState.AdWillLoaded);

			// /// add url /////
			String url = AdURL.getUrl(AccountType.RSENSE_AD);
			if (url == null) {
				updateErrorState(ADState.AdError,
						AdConstant.ADErrorCode.INVALID_AD_URL);
			} else {
				AdUserData adData = new AdUserData();
				adData.setcId(clientId);
				adData.setTerms(this.terms);

				if (adInfo != null)
					adData.setAdInfo(adInfo);

				// Query parameters come from the client id, the terms flag and adInfo when one was
				// set.
				String param = AdURL.getParam(adData, context);

				url += param;

				if (context == null) {
					updateErrorState(ADState.AdError,
							AdConstant.ADErrorCode.INVALID_CONTEXT);
				} else {

					String uuid = RemonUtil.getAndroidAdId(context);
					Log.getInstance().e(tag, "getUUID uuid : " + uuid);

					// A null or empty cached id starts AndroidAdIdTask, which sends the request
					// itself after the id arrives. A usable id sends the request immediately.
					if (uuid == null || uuid.equals("")) {
						AndroidAdIdTask task = new AndroidAdIdTask(url);
						// On API 11 and later, plain execute() runs tasks one at a time on a
						// shared serial executor, so the thread pool is chosen to avoid waiting
						// behind other tasks.
						if (Build.VERSION.SDK_INT >= 11) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							task.execute();
						}
					} else {
						sendAdRequest(url, uuid);
					}
				}
			}
		}
	}

	/**
	 * Same load sequence as requestAd, but uses early returns and fetches the id only when the
	 * cached value is null, so an empty cached id is sent as it is.
	 */
	private void loadAdRequest() {
		Log.getInstance().e(tag, "load");
		updateState(ADState.AdWillLoaded);

		// /// add url /////
		String url = AdURL.getUrl(AccountType.RSENSE_AD);
		if (url == null) {
			updateErrorState(ADState.AdError,
					AdConstant.ADErrorCode.INVALID_AD_URL);
			return;
		} 
		AdUserData adData = new AdUserData();
		adData.setcId(clientId);
		adData.setTerms(this.terms);

		if (adInfo != null)
			adData.setAdInfo(adInfo);

		String param = AdURL.getParam(adData, context);

		url += param;

		if (context == null) {
			updateErrorState(ADState.AdError,
					AdConstant.ADErrorCode.INVALID_CONTEXT);
			return;
		} 
		String uuid = RemonUtil.getAndroidAdId(context);
		Log.getInstance().e(tag, "getUUID uuid : " + uuid);

		if (uuid == null) {
			AndroidAdIdTask task = new AndroidAdIdTask(url);
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		} else {
			sendAdRequest(url, uuid);
		}
	}

	/**
	 * Performs only the id lookup and send for an already built URL, with the same null-id rule as
	 * loadAdRequest.
	 */
	private void fetchAdIdAndLoad(String url) {

		if (context == null) {
			updateErrorState(ADState.AdError,
					AdConstant.ADErrorCode.INVALID_CONTEXT);
		} else {

			String uuid = RemonUtil.getAndroidAdId(context);
			Log.getInstance().e(tag, "getUUID uuid : " + uuid);

			if (uuid == null) {
				AndroidAdIdTask task = new AndroidAdIdTask(url);
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			} else {
				sendAdRequest(url, uuid);
			}
		}
	}
	
	/**
	 * 광고RequestTask에서 id를 받아 Ad request 보냄.
	 */
	private void sendAdRequest(String url, String uuid){
		// The id is joined with '&', so URL "U" and id "abc" become "U&uuid=abc". The reply is
		// delivered to networkHandler.
		if (networkHandler != null) {
			url = url+"&uuid="+uuid;
			new RemonHttpConnection(networkHandler).get(url);
		}
		Log.getInstance().d(tag, "url : " + url);
	}
	
	public void removeAd() {

	}

	private boolean hasClientId() {
		return clientId != null;
	}

	public String getcId() {
		return clientId;
	}

	public void setcId(String cId) {
		this.clientId = cId;
	}

	public String getUserBGColor() {
		return userBGColor;
	}

	public void setUserBGColor(String userBGColor) {
		this.userBGColor = userBGColor;
	}

	public boolean isTerms() {
		return terms;
	}

	public void setTerms(boolean terms) {
		this.terms = terms;
	}

	public boolean isUseAutoClose() {
		return useAutoClose;
	}

	public void setUseAutoClose(boolean useAutoClose) {
		this.useAutoClose = useAutoClose;
	}

	public int getAutoCloseTime() {
		return autoCloseTime;
	}

	public void setAutoCloseTime(int autoCloseTime) {
		this.autoCloseTime = autoCloseTime;
	}

	public AdInfo getAdinfo() {
		return adInfo;
	}

	public void setAdinfo(AdInfo adinfo) {
		this.adInfo = adinfo;
	}

	/**
	 * Kept in two places: the state util receives it now, and the field is copied into the
	 * InterstitialObject for AdActivity.
	 */
	public void setSDKLog(String sdkLog) {
		getStateUtil().setSDKLog(sdkLog);
		this.sdkLog = sdkLog;
	}

	/**
	 * Lazy creation, first triggered by the constructor, so later state updates share this single
	 * instance.
	 */
	private AdStateUtil getStateUtil() {
		if (stateUtil == null) {
			stateUtil = new AdStateUtil();
		}
		return stateUtil;
	}

	private void updateState(ADState state) {
		getStateUtil().setState(state);
	}

	private void updateErrorState(ADState state, ADErrorCode errorCode) {
		getStateUtil().setState(state, errorCode);
	}

	public ADState getState() {
		return getStateUtil().getState();
	}

	/**
	 * Packs everything the ad screen needs into one InterstitialObject passed as an intent extra.
	 */
	private void showAdActivity() {
		Intent intent = new Intent(activity, AdActivity.class);

		InterstitialObject io = new InterstitialObject();
		if (link != null) {
			io.setLink(link);
		}

		if (tel != null) {
			io.setTel(tel);
		}

		if (useAutoClose) {
			io.setAutoCloseTime(autoCloseTime);
		}

		io.setAutoClose(useAutoClose);

		io.setSdkLog(sdkLog);

		if (html != null) {
			io.setAdHtml(html);
		}

		// Background color precedence is the caller's color, then the server color, then black.
		// With no user color and a server color of "#FFFFFF", the ad gets "#FFFFFF". contentData
		// must already be set by networkHandler when no user color is given.
		String bgColor = "#000000";
		if (this.userBGColor != null) {
			bgColor = this.userBGColor;
		} else {
			if (contentData.getBackgroundColor() != null) {
				bgColor = contentData.getBackgroundColor();
			}
		}

		io.setBgcolor(bgColor);

		if(installPkgName != null){
			io.setInstallAppPkgName(installPkgName);
		}
		if(installAppKey != null){
			io.setInstallAppKey(installAppKey);
		}
		if(adNum != null){
			io.setAdNum(adNum);
		}
		if(sizeCode != null){
			io.setSizeCode(sizeCode);
		}
		
		// NEW_TASK lets startActivity run through the stored context without needing an Activity
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("AdInterstitialObject", io);
		context.startActivity(intent);
	}

	/**
	 * Created without a Looper argument, so messages run on the thread that constructed this
	 * object. The handler is called for the start, success and error events of the ad request.
	 */
	private Handler networkHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case RemonHttpConnection.DID_SUCCEED:
				String response = (String) msg.obj;

				try {
					// The reply is XML; SaxParserHandler collects it into AdContentData entries.
					SAXParser sp = SAXParserFactory.newInstance()
							.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					SaxParserHandler handler = new SaxParserHandler();
					xr.setContentHandler(handler);
					InputStream is = new ByteArrayInputStream(
							response.getBytes("utf-8"));
					xr.parse(new InputSource(is));
					contentDataList = handler.getData();
					// Only the first entry is used. An empty list throws here and ends in the
					// catch below as LOAD_AD_ERROR.
					contentData = contentDataList.get(0);

					// Result codes map to errors as follows: "0" to NO_AD, "1" to
					// INVALID_CLIENT_ID, "2" and "4" to their combined id errors, and any other
					// code to CONNECTION_ERROR.
					if ("200".equals(contentData.getResultCode())) {

						tel = contentData.getLinkAdTel();
						link = contentData.getLinkAdURL();
						html = contentData.getHtml();
						installPkgName = contentData.getInstallPkgName();
						installAppKey = contentData.getInstallAppKey();
						adNum = contentData.getAdnum();
						sizeCode = contentData.getSizeCode();

						// An image ad needs a link or a phone number, plus both an image URL and
						// an image size. Without all of them the HTML ad is used, and with no HTML
						// either the result is NO_AD.
						if ((link == null && tel == null)
								|| contentData.getImageAdURL() == null
								|| contentData.getImageAdSize() == null) {
							// no image ad: show the HTML ad if there is one
							if (contentData.getHtml() != null) {
								showAdActivity();
							} else {
								updateErrorState(ADState.AdError,
										AdConstant.ADErrorCode.NO_AD);
							}
						} else {

							// The image download is started through urlHandler with what=1 rather
							// than directly.
							if (urlHandler != null) {
								Message msg0 = urlHandler.obtainMessage(
										1,
										contentData.getImageAdURL());
								urlHandler.sendMessage(msg0);
							}
						}

					} else if ("0".equals(contentData.getResultCode())) {

						updateErrorState(ADState.AdError,
								AdConstant.ADErrorCode.NO_AD);

					} else if ("1".equals(contentData.getResultCode())) {

						updateErrorState(ADState.AdError,
								AdConstant.ADErrorCode.INVALID_CLIENT_ID);

					} else if ("2".equals(contentData.getResultCode())) {

						updateErrorState(
								ADState.AdError,
								AdConstant.ADErrorCode.INVALID_CLIENT_ID_OR_PACKAGENAME);

					} else if ("4".equals(contentData.getResultCode())) {

						updateErrorState(
								ADState.AdError,
								AdConstant.ADErrorCode.INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION);

					} else {

						updateErrorState(ADState.AdError,
								AdConstant.ADErrorCode.CONNECTION_ERROR);
					}

					// Runs only when nothing above threw. The parser's content handler is cleared
					// after parsing.
					is.close();
					if (xr != null) {
						xr.setContentHandler(null);
					}

				} catch (Exception e) {
					// Any parse or encoding failure, including a null response, becomes
					// LOAD_AD_ERROR.
					updateErrorState(ADState.AdError,
							AdConstant.ADErrorCode.LOAD_AD_ERROR);
					Log.getInstance().e(tag, e.toString());
				}

				break;
			case RemonHttpConnection.DID_ERROR:
				Exception e = (Exception) msg.obj;
				Log.getInstance().e(tag,
						"networkHandler DID_ERROR : " + e.toString());
				updateErrorState(ADState.AdError,
						AdConstant.ADErrorCode.CONNECTION_ERROR);
				break;
			case RemonHttpConnection.DID_START:
				// Clears the previous reply when a new request starts, so its data is not mixed
				// with the new one.
				contentDataList = null;
				contentData = null;
				break;
			}
		}
	};


	/**
	 * Handles only what=1, whose obj is the image URL string.
	 */
	Handler urlHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				String imgUrlStr = (String) msg.obj;
				if (imageHandler != null) {
					// AdRequestSuccess is reported only here, after a 200 reply chose the image
					// path.
					updateState(ADState.AdRequestSuccess);
					Log.getInstance().e(tag, "url : " + imgUrlStr);

					// Characters other than letters, digits, Uri.encode's default unreserved set
					// and "_:?/%" are percent-encoded, so a space becomes %20. Existing %XX
					// escapes stay because '%' is allowed.
					imgUrlStr = Uri.encode(imgUrlStr, "_:?/%");

					RemonHttpConnection conn = new RemonHttpConnection(
							imageHandler);
					// The downloaded Bitmap or an error is delivered to imageHandler.
					conn.bitmap(imgUrlStr);
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the image download result.
	 */
	Handler imageHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RemonHttpConnection.DID_SUCCEED:
				Log.getInstance().d(tag, "imageHandler DID_SUCCEED");

				updateState(ADState.AdImageRequestSuccess);

				if (msg.obj != null) {
					ContextWrapper cw = new ContextWrapper(context);
					Bitmap bm = (Bitmap) msg.obj;
					try {
						// Each ad writes to the same file, "adimage", in the app's files
						// directory, replacing the previous image. It is stored as JPEG at quality
						// 100.
						String path = cw.getFilesDir().getAbsolutePath() + "/adimage";
						FileOutputStream fos = new FileOutputStream(path);
						bm.compress(CompressFormat.JPEG, 100, fos);
						fos.close();
					} catch (Exception e) {
						Log.getInstance().e(tag, "IOException : " + e.toString());
						updateErrorState(ADState.AdError,
								AdConstant.ADErrorCode.LOAD_AD_ERROR);
					}

					showAdActivity();
				} else {
					// A success message with no bitmap is treated as a load failure and no
					// activity is shown.
					updateErrorState(ADState.AdError,
							AdConstant.ADErrorCode.LOAD_AD_ERROR);
				}
				break;

			case RemonHttpConnection.DID_ERROR:
				Log.getInstance().d(tag, "imageHandler DID_ERROR");
				// The exception may be null, so it is turned into a string only when present.
				Exception e = (Exception) msg.obj;
				String errStr = null;
				if (e != null) {
					errStr = e.toString();
				}
				Log.getInstance().e(tag, "imageHandler : " + errStr);
				updateErrorState(ADState.AdError,
						AdConstant.ADErrorCode.CONNECTION_ERROR);

				break;
			case RemonHttpConnection.DID_START:
				Log.getInstance().d(tag, "imageHandler DID_START");
				// Unlike networkHandler, only the list is cleared here; contentData stays
				// available for showAdActivity.
				contentDataList = null;
				break;
			}

		}
	};

	/**
	 * Fetches the advertising id off the main thread and then sends the request for the URL given
	 * at construction.
	 */
	private class AndroidAdIdTask extends AsyncTask<Void, Void, String> {
		private final String url;
		private String adId = null;

		AndroidAdIdTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.getInstance().e(tag, "doInBackground");
			/* 구글 로직  */
			try {
				// getAdvertisingIdInfo blocks and must not run on the main thread, which is why
				// this runs in doInBackground.
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient
						.getAdvertisingIdInfo(context);
				adId = adInfo.getId();

			} catch (Exception e) {
				// On any failure of the Google lookup, the id falls back to the device's
				// Settings.Secure ANDROID_ID.
				adId = Secure.getString(context.getContentResolver(),
						Secure.ANDROID_ID);

				Log.getInstance().e(tag, "Exception : " + e.toString());
			}
			return adId;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. Caching the id lets later requestAd calls send immediately
			// without starting this task again.
			RemonUtil.setAndroidAdId(context, result);
			Log.getInstance().e(tag, "onPostExecute id : " + result);

			sendAdRequest(url, result);
			super.onPostExecute(result);
		}
	}

}
