/*
 * Shows ad playback from ZenleroSDK in a full-screen black activity and forwards its lifecycle to
 * the SDK: pause goes to pauseAds, resume to restartAds, and configuration changes to
 * onConfigurationChanged. A static flag lets only one instance play at a time, and a second launch
 * finishes in onCreate without touching the player. The back button works only while
 * ZenleroSDK.isWebViewError reports true.
 */
package com.zenlero.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ZenleroActivity extends Activity {

	private static final String		TAG = "#DEBUG#";
	/**
	 * Shared by all instances; it stays true from the owning instance's onCreate until its
	 * onDestroy.
	 */
	private static boolean			isZenleroActivityShow = false;

	String							mediaCode = "";
	String							slotCode = "";
	String							categoryCode = "";
	/**
	 * Set only by the instance that claimed the flag, so a duplicate that finished at once neither
	 * clears the flag nor removes the other instance's player in onDestroy.
	 */
	private boolean					ownsPlayer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (isZenleroActivityShow) {
			finish();
		} else {
			isZenleroActivityShow = true;
			ownsPlayer = true;

			LinearLayout linLayout = new LinearLayout(this);
			linLayout.setBackgroundColor(Color.BLACK);
			linLayout.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams linLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			setContentView(linLayout, linLayoutParam);

			hideSoftKey();

			// A failure while starting playback is reported to the SDK through onError, and the
			// activity stays open.
			try {
				ZenleroSDK.playAd(this);
			} catch (Exception e) {
				ZenleroSDK.onError();
				e.printStackTrace();
				Log.i(TAG, "zenlero_activity onCreate Exception");
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (ownsPlayer) {
			ownsPlayer = false;
			isZenleroActivityShow = false;
			ZenleroSDK.removeAdsPlayer();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ZenleroSDK.pauseAds();
	}

	/**
	 * The outer check already requires API 16, so the two lower checks always pass here. On API 16
	 * to 18 the flags are HIDE_NAVIGATION and FULLSCREEN, and from API 19 IMMERSIVE_STICKY is
	 * added.
	 */
	private void hideSoftKey() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			try {
				View decorView = getWindow().getDecorView();
				int uiOption = getWindow().getDecorView().getSystemUiVisibility();
				if (android.os.Build.VERSION.SDK_INT >= 14) {
					uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				if (android.os.Build.VERSION.SDK_INT >= 19) {
					uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}
				decorView.setSystemUiVisibility(uiOption);
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The bars are hidden again on each resume, since the system can clear these flags while
		// the activity is in the background.
		hideSoftKey();
		ZenleroSDK.restartAds();
	}

	@Override
	public void onBackPressed()
	{
		// Otherwise the press is ignored and the activity stays open.
		if (ZenleroSDK.isWebViewError()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ZenleroSDK.onConfigurationChanged();
	}
}
