/*
 * Exposes methods to JavaScript in a WebView so page scripts can upload and view images, open user
 * pages, share text, open links, read or set the login session, read the device identifier and
 * copy text. The constructor keeps the WebView and the Context. When the Context is a
 * FandomBaseActivity, the same object is also kept as mActivity. Most methods hand their work to
 * mActivity's UI thread, because JavaScript interface calls arrive on a WebView background thread.
 * Upload results flow back to the page by loading a javascript: URL that calls onAddImage.
 */
package io.bluemoon.activity.webview;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.ImageZoomViewActivity;
import io.bluemoon.activity.market.MarketActivity;
import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.fileuploader.FileUploader;
import io.bluemoon.fileuploader.FileUploaderListener;
import io.bluemoon.helper.SNSShareHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DeviceID;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.Values_Server;

public class CommonWebViewBridge {
	private WebView mAppView;
	private Context mContext;
	/**
	 * Stays null when the Context is not a FandomBaseActivity; only uploadImage and alertLogin
	 * check for that.
	 */
	private FandomBaseActivity mActivity;

	public CommonWebViewBridge(Context context, WebView appView){
		mAppView = appView;
		mContext = context;
		if(mContext instanceof FandomBaseActivity){
			mActivity = (FandomBaseActivity)context;
		}
	}

	@JavascriptInterface
	public void uploadImage(){
		if(mActivity != null){
			int artistID = mActivity.getArtistID();
			// The overlay flag passed to the uploader is true for every host except a
			// MarketActivity.
			boolean mOverlay = true;
			if(mActivity instanceof MarketActivity){
				mOverlay = false;
			}
			FileUploader.get().upload(mActivity, artistID, FileUploader.UploadImgType.Default, true, mOverlay, new FileUploaderListener() {
				
				@Override
				public void OnCompleted(final ImageInfoDTO imageInfoDTO) {
					// A null result or an empty url shows the failure toast instead of calling the
					// page.
					if(imageInfoDTO != null && !StringUtil.isEmpty(imageInfoDTO.url)){
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								String url = imageInfoDTO.url;
								// Animated images use the "_ani" variant of the file name
								if(imageInfoDTO.hasFrame){
									// Example: "img/a.gif" has its last dot at index 5, giving
									// "img/a" + "_ani" + ".gif" = "img/a_ani.gif".
									int p = url.lastIndexOf(".");
									url = url.substring(0, p) + "_ani" + url.substring(p);
								}
								// The url is wrapped in double quotes, so onAddImage receives it
								// as a string argument.
								mAppView.loadUrl("javascript:onAddImage(\"" + url + "\")");
							}
						});
					}else{
						DialogUtil.getInstance().showToast(mActivity, R.string.inputFail);
					}
				}

				@Override
				public void OnCompleted(ImageInfoDTO[] imageInfos) {
					// Each item of a multi-image result goes through the single-image callback, so
					// each becomes its own onAddImage call or failure toast.
					for(ImageInfoDTO v : imageInfos){
						OnCompleted(v);
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void viewImage(String url){
        // ImageZoomViewActivity receives the image address under the key "url".
        final Bundle b = new Bundle();
        b.putString("url", url);
        mActivity.runOnUiThread(new Runnable() {
			public void run() {
		        CommonUtil.startActivity((FragmentActivity)mContext, ImageZoomViewActivity.class, b);
			}
		});
	}

	@JavascriptInterface
    public void showUserPage(final int userIndex, final String imgUrl, final String name){
	    mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                UserPageActivity.startUserPage((FragmentActivity)mContext, userIndex, imgUrl, name, false, 366928);
            }
        });
    }

	@JavascriptInterface
	public void share(String type, final String text, final String url, final String image){
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Context context = mActivity;
				// A type string matching no case does nothing; the second and third cases both
				// send the text and url joined as "text : url".
				switch (type) {
				case "kakaostory":
					SNSShareHelper.getInstance().shareKakaoStory(context, url, context.getPackageName(), CommonUtil.getVersion(context), mActivity.getResources().getString(R.string.app_name), mActivity.getResources().getString(R.string.app_name), text, image);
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

	@JavascriptInterface
	public boolean isLogin(){
	    // The result of the logon check, made with the true flag, goes straight back to the
	    // calling script as a boolean.
	    return MainUserCtrl.getInstance().logonCheck(mActivity, true);
	}

	@JavascriptInterface
	public void alertLogin(){
	    if(mActivity != null){
	        mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    MainUserCtrl.getInstance().logonCheck(mActivity);
                }
            });
	    }
	}

    @JavascriptInterface
    public void showToast(final String toastMsg){
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                DialogUtil.getInstance().showToast(mContext, toastMsg);
            }
        });
    }

	@JavascriptInterface
	public void openInDefaultBrowser(String url){
		Log.e("asdf", url);
		Intent i = new Intent();
		// Addresses on the app's own web host go to WebViewPopupActivity, except its redirect path
		// and pages under its fanfic path. Share dialog links and ShareToSNS links also go to the
		// popup. Every other url is sent to an outside app as a VIEW intent with the BROWSABLE
		// category.
		if ((url.contains("http://webapp.example") && !url.contains("http://webapp.example/redirect") && !url.startsWith("http://webapp.example/fanfic/")) || url.contains("facebook.com/dialog/share") || url.contains("ShareToSNS")) {
            i.setClass(mContext, WebViewPopupActivity.class);
            i.putExtra("url", url);
            // NEW_TASK lets startActivity work when mContext is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            i.setAction("android.intent.action.VIEW");
            i.addCategory("android.intent.category.BROWSABLE");
            i.setData(Uri.parse(url));
        }
        mContext.startActivity(i);
	}

	@JavascriptInterface
	public void redirectInDefaultBrowser(String url){
		// With a session id, the target is wrapped by getRedirectUrl along with the session id and
		// language code. With none, the url is used as given. Either way, it then follows
		// openInDefaultBrowser's routing.
		if(!StringUtil.isEmpty(MainUserCtrl.getInstance().getSessionID())){
			url = Values_Server.getRedirectUrl(MainUserCtrl.getInstance().getSessionID(), LocaleUtil.getLanguageCode().value, url);	
		}
		openInDefaultBrowser(url);
	}

	@JavascriptInterface
	public String getSessionID(){
		return MainUserCtrl.getInstance().getSessionID();
	}

	@JavascriptInterface
	public void setSessionID(String sessionID){
		MainUserCtrl.getInstance().setSessionID(sessionID);
	}

	@JavascriptInterface
	public String getDeviceID(){
		return DeviceID.get();
	} 

    @JavascriptInterface
    public void copy(String text){
    	try {
			// Below Honeycomb the older text ClipboardManager is used; newer devices get a
			// plain-text ClipData with an empty label. Any exception is swallowed, so the script
			// call always returns normally.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    	ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				ClipData clip;
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clip = ClipData.newPlainText("", text);
				clipboard.setPrimaryClip(clip);
			}
		} catch (Exception e) {
		}
    }
}
