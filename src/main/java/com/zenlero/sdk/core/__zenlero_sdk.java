/*
 * A process-wide singleton that fronts the ad SDK. The first getInstance(Context) creates it,
 * starts asynchronous emulator detection and the advertising-info fetch, and binds a Handler to
 * the main looper. init stores the media and slot codes, requires WRITE_EXTERNAL_STORAGE on API 23
 * and above, and hands the codes plus a "|"-joined category string to zenlero_main. zenleroStart
 * then asks zenlero_main whether an ad is available and launches ZenleroActivity on the main
 * thread once one is ready. Outcomes go through mInZenleroListener to the app's Handler.Callback,
 * and most other public methods delegate straight to zenlero_main.
 */
package com.zenlero.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.check.EmulatorDetector;
import com.zenlero.sdk.onReloadListener;
import com.zenlero.sdk.onZenleroListener;

public class __zenlero_sdk {
	/**
	 * The first getInstance(Context) builds this and it is kept for the process; getInstance()
	 * with no arguments returns null before then.
	 */
	private static __zenlero_sdk	sInstance;
	/**
	 * Set only after init succeeds; zenleroStart uses it to skip re-initialising, and playAd
	 * closes the activity while it is false.
	 */
	private boolean                 init = false;
	private Context                 mContext;
	/**
	 * zenleroStart posts every outcome through this handler, so the app's callback runs on this
	 * handler's looper.
	 */
	private Handler                 mHandler;
	private String                  mMediaCode, mSlotCode;
	private boolean                 mIsEmulator;
	/**
	 * Set before checkAvailableAd and cleared in either outcome callback, so a zenleroStart call
	 * made while a check is pending does nothing.
	 */
	private boolean                 bCheckAd;

	private Utils.AdvertisingUtils.AdvertisingInfo mAdverInfo;

	private zenlero_main            mZenleroMain;
	private Handler.Callback        mZenleroListener;

	private void checkMainLooper(Context context) {
		// The handler is replaced only when it is off the main looper and the given context
		// reports the process main looper; otherwise it is kept.
		if (mHandler.getLooper() != Looper.getMainLooper() && context.getMainLooper() == Looper.getMainLooper())
			mHandler = new Handler(context.getMainLooper()); // 메인쓰레드를 가르키도록 변경
	}

	private __zenlero_sdk(Context context) {
		mContext = context;
		mZenleroMain = new zenlero_main();
		// Registered here so results that zenlero_main reports through this listener reach
		// mInZenleroListener.
		mZenleroMain.setOnZenleroListner(mInZenleroListener);
		mHandler = new Handler(mContext.getMainLooper()); // 기본 메인쓰레드
		mIsEmulator = false;

		final EmulatorDetector emulatorDetector = EmulatorDetector.with(context);

		// Detection reports asynchronously, so mIsEmulator stays false until onResult runs; an
		// early zenleroStart can still request an ad.
		emulatorDetector.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
			@Override
			public void onResult(boolean isEmulator) {
				mIsEmulator = isEmulator;
				VLog.e("zenlero", "[EmulatorDetector] " + mIsEmulator);
			}
		});

		// Runs only here, at singleton creation; later init calls do not repeat the fetch.
		Utils.AdvertisingUtils.internalFetchAdvertisingInfoAsync(mContext, null);
	}

	private void setMediaCode (String mediaCode) {
		mMediaCode = mediaCode;
		// Keeps zenlero_main's own copy of the code in step with this field.
		if (mZenleroMain != null) mZenleroMain.mediaCode = mediaCode;
	}

	private void setSlotCode (String slotCode) {
		mSlotCode = slotCode;
		if (mZenleroMain != null) mZenleroMain.slotCode = slotCode;
	}

	public static __zenlero_sdk getInstance (Context context) {
		// The Context is stored only on the first call; later calls use it only for the
		// main-looper check.
		if(sInstance == null) {
			sInstance = new __zenlero_sdk(context);
		}
		sInstance.checkMainLooper(context);
		return getInstance();
	}

	static __zenlero_sdk getInstance () {
		return sInstance;
	}

	@ZenleroInterface (version = "1.1.3")
	public boolean init (final Context context, final String mediaCode, final String slotCode) {
		// A null category array ends up as an empty category string.
		return init (context, mediaCode, slotCode, null);
	}


	@ZenleroInterface (version = "1.1.3")
	public boolean init (final Context context, final String mediaCode, final String slotCode, final String categorys[]) {
		// Codes are written straight to the fields, not through setMediaCode/setSlotCode, so
		// zenlero_main only gets them via its own init below.
		__zenlero_sdk sdk = getInstance(context);
		sdk.mMediaCode = mediaCode;
		sdk.mSlotCode = slotCode;

		try {
			// The codes are already stored before this check, so after a refusal every
			// zenleroStart retries init and posts ERROR.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
					context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Log.e("zenlero", "Permission  Manifest.permission.WRITE_EXTERNAL_STORAGE  DENIED");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		Utils.ExceptionHandler.register(context);
		// For example, {"a","b"} becomes "a|b".
		String strCategory = sdk.convertCategory(categorys);

		// Tears down any existing player so a repeated init starts from none.
		if (sdk.mZenleroMain != null) sdk.mZenleroMain.removeAdsPlayer();

		sdk.mZenleroMain.init(context, mediaCode, slotCode, strCategory);
		sdk.init = true;
		return true;
	}


	@ZenleroInterface (version = "1.1.3")
	public void setDevType (boolean devType) {
		// init되어 있어야 실행 가능
		if (getInstance().mContext == null) {
			try {
				// The exception is thrown and caught right here only to print a stack trace; the
				// caller sees nothing and the call has no effect.
				throw new NullPointerException ("[INIT] ZenleroSDK init First!!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			getInstance().mZenleroMain.setDevType(devType);
		}
	}

	@ZenleroInterface (version = "1.1.3")
	public void setZenleroListener (final Handler.Callback listener) {
		// init되어 있어야 실행 가능
		if (getInstance().mContext == null) {
			try {
				throw new NullPointerException ("[INIT] ZenleroSDK init First!!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The callback receives Messages built by mInZenleroListener below.
			getInstance().mZenleroListener = listener;
		}
	}

	@ZenleroInterface (version = "1.1.3")
	public void onResume (final Context context) {
		// getInstance(context) also refreshes the main-looper handler before the player check.
		getInstance(context).mZenleroMain.adsPlayerCheck(context);
	}

	@ZenleroInterface (version = "1.1.3")
	public void onPause(final Context context) {
	}

	@ZenleroInterface(version = "1.1.3")
	public void zenleroStart () {
		// init되어 있어야 실행 가능
		if (getInstance().mContext == null || TextUtils.isEmpty(getInstance().mMediaCode) || TextUtils.isEmpty(getInstance().mSlotCode)) {
			try {
				throw new NullPointerException ("[INIT] ZenleroSDK init First!!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 필요시 초기화
		} else if(getInstance().init || init(getInstance().mContext, getInstance().mMediaCode, getInstance().mSlotCode)) {
			Utils.ManifestUtils.checkVideoActivitiesDeclared(getInstance().mContext);

			/*
			 * DevType이 아니고, Emulator일 경우엔 광고를 요청하지 않는다.
			 */
			if (getInstance().mZenleroMain.devType == false && mIsEmulator) {
				Log.e("zenlero", "시뮬레이터에서는 광고를 요청 할 수 없습니다.");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mInZenleroListener.adcallbackmessage(ZenleroResult.NOAD);
					}
				});
			} else if(bCheckAd == false){

				bCheckAd = true;

				getInstance().mZenleroMain.checkAvailableAd(new zenlero_ads_player.adStateListener() {
					@Override
					public void onBackgoundNoAd() {
						bCheckAd = false;
						mHandler.post(new Runnable() {
							@Override
							public void run() { // 광고가 없습니다
								mInZenleroListener.adcallbackmessage(ZenleroResult.NOAD);
							}
						});
					}

					@Override
					public void onBackgoundAdReady() {
						// 광고가 준비 되었습니다
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// Cleared only when the posted task runs, whereas the no-ad
									// path clears it immediately on the callback's thread.
									bCheckAd = false;
									Intent it = new Intent(getInstance().mContext, ZenleroActivity.class);
									// Android requires NEW_TASK when starting an activity from a
									// non-Activity context.
									it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getInstance().mContext.startActivity(it);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			}
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mInZenleroListener.adcallbackmessage(ZenleroResult.ERROR);
				}
			});
		}
	}

	@ZenleroInterface(version = "1.1.3")
	public String getSDKVersion() {
		return zenlero_constant.SDK_VERSION;
	}

	@ZenleroInterface(version = "1.1.3")
	public void setSDKVersion(String s)
	{}

	/**
	 * @deprecated use reloadAdStatus instead of checkAdStatus
	 */
	@Deprecated
	@ZenleroInterface (version = "1.1.3")
	public void checkAdStatus (final Context context) {
		// Forwards with a null listener.
		reloadAdStatus(context, null);
	}

	@ZenleroInterface (version = "1.1.5")
	public void reloadAdStatus(final Context context, final onReloadListener listener) {
		if (getInstance().mZenleroMain.devType) {}

		getInstance(context).mZenleroMain.reloadAdStatus(listener);
    }

    @ZenleroInterface(version = "1.1.5")
    public boolean isAdReady(final Context context) {
        return getInstance(context).mZenleroMain.isAdReady();
    }

	/**
	 * Null or empty input yields "". The separator is added only once the result is non-empty, so
	 * {"", "b"} gives "b", and a null element is appended as the text "null".
	 */
	private String convertCategory (final String categoris[]) {
		String strCategory = "";
		if (categoris != null) {
			for (String category : categoris) {
				if(TextUtils.isEmpty(strCategory) == false) {
					strCategory += "|";
				}
				strCategory += category;
			}
		}
		return strCategory;
	}

	void setAdvertisingInfo (String advertisingId, boolean isLimitAdTrackingEnabled) {
		// Each call replaces the whole info object.
		mAdverInfo = new Utils.AdvertisingUtils.AdvertisingInfo (advertisingId, isLimitAdTrackingEnabled);
	}

	Utils.AdvertisingUtils.AdvertisingInfo getAdverInfo () {
		return mAdverInfo;
	}

	zenlero_main getZenleroMain() {
		return mZenleroMain;
	}

	@ZenleroInterface (version = "1.1.3")
	public void playAd (final Activity activity) {
		// Before a successful init the activity is closed immediately; an exception thrown while
		// playing also closes it.
		if (getInstance().init == false) {
			activity.finish();
		} else {
			try {
				mZenleroMain.playAd(activity);
			} catch (Exception e) {
				e.printStackTrace();
				activity.finish();
			}
		}
	}

	@ZenleroInterface (version = "1.1.3")
	public void onError() {
		mZenleroMain.onError();
	}

	@ZenleroInterface (version = "1.1.3")
	public void removeAdsPlayer () {
		mZenleroMain.removeAdsPlayer();
	}

	@ZenleroInterface (version = "1.1.3")
	public void pauseAds () {
		mZenleroMain.pauseAds();
	}

	@ZenleroInterface(version = "1.1.3")
	public void restartAds () {
		mZenleroMain.restartAds();
	}

	@ZenleroInterface(version = "1.1.3")
	public void onConfigurationChanged() {
		mZenleroMain.onConfigurationChanged();
	}

	@ZenleroInterface(version = "1.1.3")
	public boolean isWebViewError() {
		// Reports false when no player exists.
		return mZenleroMain.vap == null ? false : mZenleroMain.vap.isWebViewError();
	}

	/**
	 * Every ad outcome passes through here: the ads player is removed first, then, if the app set
	 * a callback, it is called synchronously with arg1 = 0 SUCCESS, 1 NOAD, 2 ERROR, 3 SKIP or 4
	 * ADREADY and obj set to the result.
	 */
	@ZenleroInterface(version = "1.1.3")
	private onZenleroListener mInZenleroListener = new onZenleroListener() {

		@Override
		public void adcallbackmessage(ZenleroResult result) {

			if (mZenleroMain != null) {
				mZenleroMain.removeAdsPlayer();
			}

			if (mZenleroListener != null) {
				Message m = new Message();
				switch (result) {
					case SUCCESS: m.arg1 = 0; break;
					case NOAD:    m.arg1 = 1; break;
					case ERROR:   m.arg1 = 2; break;
					case SKIP:    m.arg1 = 3; break;
					case ADREADY: m.arg1 = 4; break;
					// Any other value leaves arg1 at 0, the same code as SUCCESS, so only obj
					// tells them apart.
					default: break;
				}
				m.obj = result;
				// Runs on whichever thread called adcallbackmessage; calls posted from
				// zenleroStart arrive on mHandler's looper.
				mZenleroListener.handleMessage(m);
			}
		}
	};
}
