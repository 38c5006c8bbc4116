package kr.co.priretec.remonsdk.common;

import android.graphics.Point;

/**
 * States, error codes, types and fixed values of the SDK.<br>
 */
public class AdConstant
{
	public enum ADState
	{
		AdValidCheck, AdWillLoaded, AdRequestSuccess, AdImageRequest, AdImageRequestSuccess, AdLoaded, AdLoading,
		AdReLoaded, AdClicked, AdPause, AdResume, AdStop, AdError, AdFailed, AdDetroy
	}

	/**
	 * Reach the app through OnAdFailedListener, together with a message.
	 */
	public enum ADErrorCode
	{
		ACTIVITIES_IS_NOT_VAILD, CONNECTION_ERROR, INVALID_AD_LAYOUT, INVALID_AD_LAYOUT_SMAILL, INVALID_AD_TYPE,
		INVALID_AD_URL, INVALID_ANDROID_VERSION, INVALID_CLIENT_ID, INVALID_CLIENT_ID_OR_PACKAGENAME, INVALID_PACKAGENAME,
		LOAD_AD_ERROR, NETWORK_ERROR, NO_AD, PERMISSION_DENIED_ERROR, INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION,
		SHOW_AD_ERROR, INVALID_CONTEXT
	}

	/**
	 * Each type has its own AdSize_ constant below, e.g. SQUARE is 250x250.
	 */
	public enum ADType
	{
		FLOATING, INTERSTITIAL, RECTANGLE, SQUARE, INLINE
	}

	public enum AccountType
	{
		RSENSE_AD, ADV, ADE, ADS, CLICK
	}

	public enum AnimationType
	{
		FADE, SLIDE_LTOR, SLIDE_RTOL, SLIDE_TTOB, SLIDE_BTOT
	}

	public enum LandingType
	{
		TEL, ELSE, APP
	}

	/** Ad sizes in dp, as the server gives them ("WxH"). */
	public static final Point AdSize_FLOATING		= new Point(320, 100);
	/**
	 * x is the width and y the height, in "WxH" order.
	 */
	public static final Point AdSize_INTERSTITIAL	= new Point(320, 480);
	public static final Point AdSize_RECTANGLE		= new Point(300, 250);
	public static final Point AdSize_RECTANGLE_OLD	= new Point(320, 250);
	public static final Point AdSize_SQUARE			= new Point(250, 250);
	public static final Point AdSize_INLINE			= new Point(320, 50);

	/** Click scheme of an HTML ad; the landing follows it. */
	public static final String AD_LANDING_URL	= "imto://REDIRECT?link_url=";
	/** Landing prefix of an app ad; the package name follows it. */
	public static final String AD_APP_CHECK_URL	= "appcheck://";
	/** Store page of a package; the package name is appended. */
	public static final String AD_DOWN_URL		= "market://details?id=";
	/** Landing prefix of a call ad; the number follows it. */
	public static final String AD_TEL_URL		= "tel:";
	/** Page opened by a tap on the interstitial logo. */
	public static final String AD_LOGO_LINK		= "http://www.adservice.example/";
}
