package com.zenlero.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.onReloadListener;
import com.zenlero.sdk.onZenleroListener;

/**
 * Owns the ad player (vap) of __zenlero_sdk: builds it with the codes given to init, asks it for
 * an ad, shows it in ZenleroActivity and takes it down once a result is out.
 */
class zenlero_main {
	String mediaCode, slotCode;
	boolean devType;
	zenlero_ads_player vap;

	private Context mContext;
	private String mCategory = "";
	private onZenleroListener mListener;

	void setOnZenleroListner(onZenleroListener listener) {
		mListener = listener;
		// Also passed on now, because the player keeps the listener it was built with.
		if (vap != null) vap.setOnZenleroListener(listener);
	}

	void init(Context context, String media, String slot, String categories) {
		mContext = context;
		mediaCode = media;
		slotCode = slot;
		mCategory = categories;
		// A player is built only when none exists, so a second init keeps the old player and its
		// old codes.
		adsPlayerCheck(context);
	}

	void setDevType(boolean devType) {
		this.devType = devType;
		if (vap != null) vap.setDevType(devType);
	}

	/**
	 * Builds a player when there is none.
	 */
	void adsPlayerCheck(Context context) {
		if (vap != null) return;
		// The init context wins; this one is used only before init.
		if (mContext == null) mContext = context;
		vap = new zenlero_ads_player(mContext);
		vap.setMedia(mediaCode);
		vap.setSlot(slotCode);
		vap.setCate2(mCategory);
		vap.setDevType(devType);
		vap.setOnZenleroListener(mListener);
	}

	/**
	 * Stops the player, closes the screen that shows it and drops it; the next request builds a
	 * new one.
	 */
	void removeAdsPlayer() {
		if (vap == null) return;
		vap.removeAllview();
		if (vap.getParent() != null) ((ViewGroup) vap.getParent()).removeView(vap);
		// Finish is skipped when the screen is already finishing.
		if (vap._activity != null && !vap._activity.isFinishing()) vap._activity.finish();
		// With vap null, the next check or reload builds a fresh player through adsPlayerCheck.
		vap = null;
	}

	void checkAvailableAd(zenlero_ads_player.adStateListener listener) {
		adsPlayerCheck(mContext);
		// false marks this as the counted check, unlike reloadAdStatus.
		vap.checkAvailableAd(listener, false);
	}

	/**
	 * Asks for an ad without counting it, which also starts the creative download.
	 */
	void reloadAdStatus(final onReloadListener listener) {
		adsPlayerCheck(mContext);
		vap.checkAvailableAd(new zenlero_ads_player.adStateListener() {
			@Override
			public void onBackgoundAdReady() {
				// Both outcomes end the reload, and the listener is not told which one happened.
				if (listener != null) listener.onReloadFinish();
			}

			@Override
			public void onBackgoundNoAd() {
				if (listener != null) listener.onReloadFinish();
			}
		}, true);
	}

	boolean isAdReady() {
		return vap != null && vap.isAdReady;
	}

	void playAd(Activity activity) throws Exception {
		// Needs a player built by an earlier check or reload; without one vap is null here.
		vap._activity = activity;
		// A view can have only one parent, so it is taken off any earlier screen before being
		// added to this one.
		if (vap.getParent() != null) ((ViewGroup) vap.getParent()).removeView(vap);
		activity.addContentView(vap, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		vap.setPlay();
	}

	void onError() {
		// With no player, the error goes straight to the listener.
		if (vap != null) vap.adcallbackmessage(ZenleroResult.ERROR);
		else if (mListener != null) mListener.adcallbackmessage(ZenleroResult.ERROR);
	}

	void pauseAds() {
		if (vap != null) vap.pauseAds();
	}

	void restartAds() {
		if (vap != null) vap.restartAds();
	}

	void onConfigurationChanged() {
		if (vap != null && vap.iPreview != null) vap.reArrangVideo();
	}
}
