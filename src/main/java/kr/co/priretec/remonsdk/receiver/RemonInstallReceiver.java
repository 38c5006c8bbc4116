/*
 * Waits for a package-added broadcast naming the package given to setPkgName, then sends one
 * report GET to the click account URL. The report carries that package, the app key, the ad number
 * and the size code. The setters must run before the broadcast arrives. After a match pkgName is
 * cleared, so this instance ignores every later broadcast.
 */
package kr.co.priretec.remonsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kr.co.priretec.remonsdk.common.AdConstant.AccountType;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.network.RemonHttpConnection;
import kr.co.priretec.remonsdk.util.Log;

/**
 * Registered after a click on an install (CPI) ad: when that package gets installed, reports the
 * install to the ad server (click account) once.<br>
 */
public class RemonInstallReceiver extends BroadcastReceiver
{
	private String appKey = null;
	private String pkgName = null;
	private String adNum = null;
	private String sizeCode = null;

	public void setAppKey(String appKey)		{ this.appKey = appKey; }
	public void setPkgName(String pkgName)		{ this.pkgName = pkgName; }
	public void setAdNum(String adNum)			{ this.adNum = adNum; }
	public void setSizeCode(String sizeCode)	{ this.sizeCode = sizeCode; }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Uri data = intent.getData();
		// Returns for any other action, a missing data Uri or no package set. The data Uri has the
		// form package:<name>, whose scheme-specific part is the name.
		if(pkgName == null || data == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
				|| !pkgName.equals(data.getSchemeSpecificPart()))	return;

		// Uri.encode escapes the characters reserved in a query, so each value stays one
		// parameter.
		String url = AdURL.getUrl(AccountType.CLICK) + "&type=install&pkgname=" + Uri.encode(pkgName)
				+ "&appkey=" + Uri.encode(appKey) + "&adnum=" + Uri.encode(adNum) + "&sizecode=" + Uri.encode(sizeCode);
		Log.getInstance().d("RemonInstallReceiver", "install : " + url);
		// No Handler is given, so neither the result nor an error is observed.
		new RemonHttpConnection(null).get(url);
		pkgName = null;
	}
}
