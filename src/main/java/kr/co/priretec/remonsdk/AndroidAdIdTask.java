/*
 * Looks up the advertising id in the background when none is stored, then saves it and sends the
 * pending ad request. doInBackground asks the advertising-ID client and, if that throws, falls
 * back to Settings.Secure.ANDROID_ID; onPostExecute, on the main thread, stores the id through
 * RemonUtil and calls AdView.requestContent with the URL given at construction.
 */
package kr.co.priretec.remonsdk;

import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

class AndroidAdIdTask extends AsyncTask<Void, Integer, String>
{
	private AdView adView;
	private final String url;

	AndroidAdIdTask(AdView v, String url)	{
		this.adView = v;
		this.url = url;
	}

	private String androidAdId = null;
	@Override
	protected void onPreExecute()
	{
		Log.getInstance().e(AdView.TAG, "onPreExecute--------------------1");
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params)
	{
		Log.getInstance().e(AdView.TAG, "doInBackground--------------------2");
		try {
			// The client call blocks, which is why it runs in doInBackground.
			AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(adView.context);
			androidAdId = idInfo.getId();
		} catch(Exception e) {
			//-- 예외 처리용 정책
			androidAdId = Settings.Secure.getString(adView.context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.getInstance().e(AdView.TAG, "Exception : " + e.toString());
		}
		Log.getInstance().e(AdView.TAG, "doInBackground--------------------id : " + androidAdId);

		return androidAdId;
	}

	@Override
	protected void onPostExecute(String id)
	{
		Log.getInstance().e(AdView.TAG, "onPostExecute--------------------3");
		RemonUtil.setAndroidAdId(adView.context, id);
		Log.getInstance().e(AdView.TAG, "onPostExecute id : " + id);
		adView.requestContent(url, id);

		super.onPostExecute(id);
	}

	}
