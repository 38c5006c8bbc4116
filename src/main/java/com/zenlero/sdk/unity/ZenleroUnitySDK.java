/*
 * Wraps the Zenlero SDK in static calls for a Unity game and forwards the SDK's callbacks to Unity
 * as UnitySendMessage calls on the ZenleroEventManager object. init must run first, because it
 * both initializes the SDK and registers the listener that relays ad results. The remaining
 * methods pass straight through to ZenleroSDK.
 */
package com.zenlero.sdk.unity;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;
import com.zenlero.sdk.onReloadListener;
import com.zenlero.sdk.onZenleroListener;

/**
 * Bridges the Zenlero ad SDK to Unity; every callback is delivered to a Unity object named
 * ZenleroEventManager through UnitySendMessage.
 */
public class ZenleroUnitySDK {

	private final static String EVENT_MANAGER = "ZenleroEventManager";
	
	public static void init(Context context , String mediaCode , String slotCode ){
		// Delegates to the four-argument overload with null categories.
		init (context , mediaCode , slotCode , null ) ;
	}
	
	public static void init(Context context , String mediaCode , String slotCode , String[] categorys ){
		ZenleroSDK.init (context , mediaCode , slotCode , categorys );
		// The listener is registered right after init so ad results reach Unity, with the result's
		// enum name sent as the message argument.
		ZenleroSDK.setZenleroListener( new onZenleroListener() {

			@Override
			public void adcallbackmessage(ZenleroResult result) {
				try {
					UnityPlayer.UnitySendMessage(EVENT_MANAGER,"adcallbackmessgae",result.name());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}

	public static void setDevType( boolean isDevType ) {
		ZenleroSDK.setDevType (isDevType);
	}
	
	public static void onResume( Context context) {
		ZenleroSDK.onResume(context);
	}
	
	public static void onPause( Context context) {
		ZenleroSDK.onPause(context);
	}

	public static void zenleroStart() {
		ZenleroSDK.zenleroStart();
	}

	public static void reloadAdStatus(Context context ) {
		ZenleroSDK.reloadAdStatus(context);
	}
	
	public static void reloadAdStatusCallBack(Context context ) {
		// Unlike reloadAdStatus, this variant tells Unity through adReloadFinish when the reload
		// completes.
		ZenleroSDK.reloadAdStatus(context,new onReloadListener() {

			@Override
			public void onReloadFinish() {
				try {
					UnityPlayer.UnitySendMessage("ZenleroEventManager","adReloadFinish",null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static boolean isAdReady(Context context ) {
		return ZenleroSDK.isAdReady(context) ;
	}
	
	
}
