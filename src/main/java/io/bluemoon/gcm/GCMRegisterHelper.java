/*
 * Obtains a push registration id, reports it to the server and caches it in preferences, keyed to
 * the app version code. registe loads the cached id. If the id is empty or was saved under another
 * version, registe registers in a background task. The server call's success callback then stores
 * the id with the current version. The singleton keeps the last context, the messaging client and
 * the id in fields that the background task reads and writes.
 */
package io.bluemoon.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.L;

import java.io.IOException;

public class GCMRegisterHelper {
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	Context context;
	String regid;
	GoogleCloudMessaging gcm;

	private static GCMRegisterHelper _instance;
	public static GCMRegisterHelper getInstance() {
		// Created lazily; the helper has no context until registe is called.
		if (_instance == null) {
			_instance = new GCMRegisterHelper();
		}
		return _instance;
	}
	
	public void registe(Context context){
		// Kept in a field because registerInBackground and the server callback use it rather than
		// a parameter.
		this.context = context;
		gcm = GoogleCloudMessaging.getInstance(context);
		regid = getRegistrationId(context);
		L.p("GCM : try register : "+regid);
		// getRegistrationId returns an empty string both when nothing is stored and when the
		// stored id is stale, so both cases register again.
		if (regid == null || regid.length() == 0) {
			registerInBackground();
		}
	}
	
	// Saves the registration ID together with the current app version
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		L.p("GCM : Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// Both keys are written in one commit, so the id and its version stay paired.
		editor.commit();
	}
	
	// Returns the stored registration ID, or "" if none or the app version changed
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId == null || registrationId.length() == 0) {
			L.p("GCM : Registration not found.");
			registrationId = "";
		} else {
			// Integer.MIN_VALUE as the default means a stored id with no saved version never
			// matches a real version code, so it counts as stale.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				L.p("GCM : App version changed.");
				registrationId = "";
			}
		}
		
		return registrationId;
	}
	
	
	private void registerInBackground() {
		L.p("GCM : registerInBackground");

		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				String msg = "";
				try {
					
					// registe normally sets gcm before this runs; otherwise it is created from the
					// saved context.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					L.p("GCM : gcm.register");
					// The id is stored only once the server has taken it, so a failed send is
					// retried at the next registe call.
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + regid;
					L.p("GCM : " + msg);

					sendRegistrationToServer(regid);
					
				} catch (IOException ex) {
					// IO failures are only logged and a SecurityException is swallowed; the task
					// always returns null and onPostExecute does nothing.
					L.p("Error :" + ex.getMessage());
				}catch(SecurityException ex){
					
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void msg) {
				
			}
		}.execute(null, null, null);
	}
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// This versionCode is what storeRegistrationId saves and getRegistrationId compares,
			// so any version change forces a new registration.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Turns the checked lookup failure into an unchecked exception, so callers get a crash
			// rather than a fallback value.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private SharedPreferences getGcmPreferences(Context context) {
		// Reads and writes both go through this one preferences name.
		return context.getSharedPreferences("GCM_property", Context.MODE_PRIVATE);
	}
	
	private void sendRegistrationToServer(final String regid) {
		String url = InitUrlHelper.registerUserGCM(true, regid);
		RequestData.get().request(url, new RequestDataListener() {
			@Override
			public void OnDownloadComplete(String result, String rawJson) {
				// The id is stored only on a success result, using whatever context registe last
				// set.
				if (RequestDataHelper.isSuccess(result)) {
					storeRegistrationId(context, regid);
				}
			}
		});
	}
}
