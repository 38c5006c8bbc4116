package kr.co.priretec.remonsdk;

import kr.co.priretec.remonsdk.common.AdConstant.ADErrorCode;

/**
 * Callback slots of an ad: set the ones wanted, leave the others null.<br>
 */
public class AdListener
{
	public interface OnAdLoadedListener
	{
		void OnAdLoaded();
	}

	public interface OnAdFailedListener
	{
		void OnAdFailed(ADErrorCode errorCode, String errorMsg);
	}

	public interface OnAdClickedListener
	{
		void OnClickedAd();
	}

	/**
	 * Each slot may stay null, so a caller has to check it before calling.
	 */
	public OnAdLoadedListener OnAdLoadedListener = null;
	public OnAdFailedListener OnAdFailedListener = null;
	public OnAdClickedListener OnAdClickedListener = null;
}
