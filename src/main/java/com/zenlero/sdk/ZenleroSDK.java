/*
 * Provides a static facade over an SDK class loaded at runtime through ZenleroUtils.getZenleroSDK.
 * getInstance calls that class's getInstance(Context) by reflection, and each facade method then
 * calls the method of the same name on the returned object. Only init and getSDKVersion create the
 * instance, so other calls do nothing, or return false, until one of them has succeeded;
 * setTestingUpdate is the exception. Results come back as Messages to mCallBack, which passes them
 * to the listener from setZenleroListener. Reflection errors are printed and swallowed, never
 * thrown to the caller.
 */
package com.zenlero.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

public class ZenleroSDK
{

	/**
	 * Cached once found; getInstance asks ZenleroUtils again only while this is null.
	 */
	private static Class<?>	mClass;
	private static Object	mZenleroSDK;

	private ZenleroSDK()
	{
		;
	}


	/**
	 * A single static listener for the whole process; setting a new one replaces the old.
	 */
	private static onZenleroListener mCallBackListener;

	/**
	 * This callback is handed to the loaded SDK, and it reads mCallBackListener only when a
	 * message arrives, so a listener set after init still receives later results.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler.Callback mCallBack = new Handler.Callback(){

		// Turns msg.arg1 into a ZenleroResult, 0 through 4, with any other value giving NOAD; the
		// message is always reported as handled.
		public boolean handleMessage(Message msg)
		{
			ZenleroResult result = ZenleroResult.NOAD;

			switch(msg.arg1)
			{
				case 0:
					result = ZenleroResult.SUCCESS;
					break;
				case 1:
					result = ZenleroResult.NOAD;
					break;
				case 2:
					result = ZenleroResult.ERROR;
					break;
				case 3:
					result = ZenleroResult.SKIP;
					break;
				case 4:
					result = ZenleroResult.ADREADY;
					break;
				default:
					break;
			}

			if(mCallBackListener != null)
			{
				mCallBackListener.adcallbackmessage(result);
			}

			return true;
		}
	};

	/**
	 * SDK 로딩
	 * @param context
	 */
	private static void getInstance(Context context)
	{
		// If the lookup or call throws, mZenleroSDK keeps its previous value and no callback is
		// registered.
		if(mClass == null) mClass = ZenleroUtils.getZenleroSDK(context);

		if(mClass != null)
		{
			try {
				Method method = mClass.getMethod("getInstance", Context.class);
				mZenleroSDK	= method.invoke(mClass, context);

				// mCallBack is registered each time an instance is obtained, so results flow
				// through handleMessage.
				setProxyZenleroListener(mCallBack);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * SDK 초기화
	 * @param context
	 * @param mediaCode
	 * @param slotCode
	 */
	public static void init(Context context, String mediaCode, String slotCode)
	{
		// Passes null categories to the four-argument init.
		init(context, mediaCode, slotCode, null);
	}

	/**
	 * SDK 초기화
	 * @param context
	 * @param mediaCode
	 * @param slotCode
	 * @param categorys
	 */
	public static void init(Context context, String mediaCode, String slotCode, String[] categorys)
	{

		// The SDK is loaded lazily here, so init must run before the methods that only check the
		// cached instance.
		if( (mClass == null) || (mZenleroSDK == null) )	getInstance(context);

		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				// The method is looked up by its exact parameter types; if the loaded class lacks
				// this signature, NoSuchMethodException is caught and init does nothing.
				Method method = mClass.getMethod("init", Context.class, String.class, String.class, String[].class);
				method.invoke(mZenleroSDK, context, mediaCode, slotCode, categorys);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Live/Development 서버 설정
	 * @param isDevType  true - 개발서버, false - 라이브서버
	 */
	public static void setDevType(boolean isDevType)
	{
		// Called before init or getSDKVersion, this does nothing, because no instance exists yet.
		if((mClass != null) && (mZenleroSDK != null))
		{
			if((mClass != null) && (mZenleroSDK != null))
			{
				try {
					Method method = mClass.getMethod("setDevType", boolean.class);
					method.invoke(mZenleroSDK, isDevType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * SDK callback
	 * @param listener
	 */
	public static void setZenleroListener(onZenleroListener listener)
	{
		mCallBackListener = listener;
	}

	private static void setProxyZenleroListener(Handler.Callback callback)
	{
		// SDK에 넘겨줄 콜백 설정
		if((mClass != null) && (mZenleroSDK != null))
		{
			if((mClass != null) && (mZenleroSDK != null))
			{
				try {
					Method method = mClass.getMethod("setZenleroListener", Handler.Callback.class);
					method.invoke(mZenleroSDK, callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * 비스큣(Zenlero)기능을 시작합니다.
	 */
	public static void zenleroStart()
	{

		if((mClass != null) && (mZenleroSDK != null))
		{
			if((mClass != null) && (mZenleroSDK != null))
			{
				try {
					Method method = mClass.getMethod("zenleroStart");
					method.invoke(mZenleroSDK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * SDK 버전을 return합니다.
	 * @return SDK 버전
	 */
	public static String getSDKVersion(Context context)
	{
		// This can load the SDK as a side effect. It falls back to DEFAULT_SDK_VERSION when no
		// class is found or the call throws, including a ClassCastException for a non-String
		// result. A null from the SDK is returned as null.
		if( (mClass == null) || (mZenleroSDK == null) )	getInstance(context);

		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				Method method = mClass.getMethod("getSDKVersion");
				return (String) method.invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ZenleroConstant.DEFAULT_SDK_VERSION;
	}

	/**
	 * SDK 버전을 설정합니다.
	 */
	public static void setSDKVersion(String version)
	{
		if((mClass != null) && (mZenleroSDK != null))
		{
			if((mClass != null) && (mZenleroSDK != null))
			{
				try {
					Method method = mClass.getMethod("setSDKVersion", String.class);
					method.invoke(mZenleroSDK, version);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void onResume(Context context)
	{
		invokeWithContext("onResume", context);
	}

	public static void onPause(Context context)
	{
		invokeWithContext("onPause", context);
	}

	/**
	 * Looks up a method by name that takes a single Context parameter; a missing method is caught
	 * and ignored.
	 */
	private static void invokeWithContext(String name, Context context)
	{
		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				Method method = mClass.getMethod(name, Context.class);
				method.invoke(mZenleroSDK, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 광고 리로딩
	 * @param context
	 */
	public static void reloadAdStatus(Context context)
	{
		// Passes a null listener to the two-argument overload.
		reloadAdStatus(context,null);
	}

	/**
	 * 광고 리로딩
	 * @param context
	 * @param listener
	 */
	public static void reloadAdStatus(Context context, onReloadListener listener)
	{
		if((mClass != null) && (mZenleroSDK != null))
		{
			if((mClass != null) && (mZenleroSDK != null))
			{
				try {
					Method method = mClass.getMethod("reloadAdStatus", Context.class, onReloadListener.class);
					method.invoke(mZenleroSDK, context, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	public static boolean isAdReady(Context context)
	{
		boolean adStatus = false;
		if((mClass != null) && (mZenleroSDK != null))
		{
			if((mClass != null) && (mZenleroSDK != null))
			{
				try {
					Method method = mClass.getMethod("isAdReady", Context.class);
					// A null return fails on unboxing, and the exception is caught, so the result
					// stays false.
					adStatus = (Boolean) method.invoke(mZenleroSDK, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return adStatus;
	}

	// zenlero_activity 광고 재생
	static void playAd(Activity activityContext) {
		// Called from ZenleroActivity.onCreate; exceptions from the loaded SDK are caught here, so
		// the activity's own catch does not see them.
		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				Method method = mClass.getMethod("playAd", Activity.class);
				method.invoke(mZenleroSDK, activityContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void onError()
	{
		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				Method method = mClass.getMethod("onError");
				method.invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void removeAdsPlayer()
	{
		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				Method method = mClass.getMethod("removeAdsPlayer");
				method.invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void pauseAds()
	{
		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				Method method = mClass.getMethod("pauseAds");
				method.invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives false when the SDK is missing, which keeps the back button disabled in
	 * ZenleroActivity.
	 */
	static boolean isWebViewError()
	{
		boolean ret = false;
		//set zenlero_activity onBackPressed rule.
		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				Method method = mClass.getMethod("isWebViewError");
				// As in isAdReady, a null return fails on unboxing and leaves ret false.
				ret = (Boolean) method.invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	static void restartAds()
	{
		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				Method method = mClass.getMethod("restartAds");
				method.invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void onConfigurationChanged()
	{
		if((mClass != null) && (mZenleroSDK != null))
		{
			try {
				Method method = mClass.getMethod("onConfigurationChanged");
				method.invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does not need the SDK to be loaded; it goes straight to ZenleroUtils.
	 */
	public static void setTestingUpdate(Context context, boolean isTest)
	{
		ZenleroUtils.setTestUpdate(context, isTest);
	}
}
