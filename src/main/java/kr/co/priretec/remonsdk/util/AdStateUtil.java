/*
 * Records the ad's current ADState and turns changes into AdListener calls. OnAdLoaded fires only
 * when the state moves into AdLoaded from another state, and OnAdFailed fires on every AdError.
 * The shorter setState forms pass null for the missing arguments. setSDKLog also turns the shared
 * Log on or off for the whole SDK.
 */
package kr.co.priretec.remonsdk.util;

import kr.co.priretec.remonsdk.AdListener;
import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;
import kr.co.priretec.remonsdk.common.AdConstant.ADState;

/**
 * Keeps the state of one ad and tells its AdListener: loaded (on entering AdLoaded) and failed (on each AdError).<br>
 */
public class AdStateUtil
{
	private ADState state = null;
	private String sdkLog = null;
	private AdListener adListener = null;

	public void setState(ADState state)
	{
		setState(state, null, null);
	}

	public void setState(ADState state, ADErrorCode errorCode)
	{
		setState(state, errorCode, null);
	}

	public void setState(ADState state, ADErrorCode errorCode, String errorMsg)
	{
		// The previous state is kept so that setting AdLoaded twice in a row fires OnAdLoaded
		// once.
		ADState before = this.state;
		this.state = state;
		// The state is stored before the listener check, so getState reflects it even with no
		// listener.
		if(sdkLog != null)	android.util.Log.d(sdkLog, "ADState : " + state + (errorCode != null ? " " + errorCode : ""));

		if(adListener == null)	return;
		if(state == ADState.AdLoaded && before != ADState.AdLoaded && adListener.OnAdLoadedListener != null) {
			adListener.OnAdLoadedListener.OnAdLoaded();
		}
		else if(state == ADState.AdError && adListener.OnAdFailedListener != null) {
			// An explicit message wins; otherwise the code's text is used, and with neither, null
			// is passed.
			if(errorMsg == null && errorCode != null)	errorMsg = RemonUtil.AdErrorCodeToString(errorCode);
			adListener.OnAdFailedListener.OnAdFailed(errorCode, errorMsg);
		}
	}

	public ADState getState()
	{
		return state;
	}

	public void setSDKLog(String sdkLog)
	{
		this.sdkLog = sdkLog;
		// Log is enabled only for a non-empty tag; null or "" turns it off.
		Log.getInstance().enabled = sdkLog != null && sdkLog.length() > 0;
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}
}
