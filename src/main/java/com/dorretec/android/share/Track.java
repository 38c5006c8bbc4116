/*
 * Fetches the banner SDK's configuration and package-target list over the network and stores the
 * outcome in the "Track_Preference" preferences file. requestConf saves periods, the ad interval
 * and pkg_flag. When pkg_flag is on it chains into SendTagetRequest, which saves the ad groups
 * that this device's installed packages qualify for. Every path, failures included, ends in
 * exactly one onTrackComplete call.
 */
package com.dorretec.android.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Message;

import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataAD;
import com.brilavik.common.network.data.DataListAD;
import com.brilavik.common.network.data.DataNTInitInfo;
import com.brilavik.common.network.parser.ParserNTCommon;
import com.brilavik.common.network.parser.ParserNTInitInfo;
import com.brilavik.common.network.parser.ParserNTPkgList;
import com.brilavik.common.network.request.NTConnector;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;

import java.util.Calendar;

/**
 * Configuration of the banner SDK: fetches init_info (when to ask again, package targeting on or
 * off, ad interval) and the package-target list, and keeps them in preferences.
 * Times kept: "conf_period" and "pkg_target_period" = epoch ms when next due.
 */
public class Track {

	/**
	 * Created lazily by getInstance and shared for the whole process.
	 */
	private static Track instance = null;

	public interface TrackCompleteListener {
		void onTrackComplete();
	}

	/**
	 * synchronized so that two first callers cannot create two instances.
	 */
	public static synchronized Track getInstance() {
		if (instance == null) instance = new Track();
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("Track_Preference", Context.MODE_PRIVATE);
	}

	public boolean getAppPreferencesBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public String getPreferences(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public void savePreferences(Context context, String key, String value) {
		// commit writes synchronously, so a value saved here can be read back at once.
		prefs(context).edit().putString(key, value).commit();
	}

	/** Ad interval in seconds of this publisher/media/section, media type and code type ("0" = none). */
	public String getInterval(Context context, String pub, String media, String section, int code, String type) {
		// The key is built from all five parts. For example, pub "p", media "m", section "s", code
		// 1, type "A" gives "ab_intervalpms_1_A". Any non-digit value, including "" for an unknown
		// key, becomes "0".
		String v = getPreferences(context, "ab_interval" + pub + media + section + "_" + code + "_" + type);
		return v.matches("\\d+") ? v : "0";
	}

	public void requestConf(final Context context, final String pub, final String media, final String section,
			int type, final int mediaType, final String codeType, final TrackCompleteListener listener) {
		send(context, new ParserNTInitInfo(), UrlManager.getInstance().urlPkgConf(context), null, listener,
				new OnParsed() {
					public void parsed(Object result) {
						DataNTInitInfo info = (DataNTInitInfo) result;
						// For example, conf_period "60" stores now + 3,600,000 ms. A non-numeric
						// value stores now, so the configuration is due again at once.
						savePreferences(context, "conf_period", String.valueOf(now() + minutes(info.getConf_period())));
						// Kept as raw minutes and turned into a deadline only after the package
						// list is saved.
						savePreferences(context, "pkg_target_min", info.getPkg_target_period());
						// Saved under mediaType and codeType, so getInterval must be called with
						// the same pair to find it.
						savePreferences(context, "ab_interval" + pub + media + section + "_" + mediaType + "_" + codeType, info.getAb_interval());
						// Only "1" turns package targeting on. Anything else completes without
						// fetching the list.
						boolean pkgFlag = "1".equals(info.getPkg_target_use());
						prefs(context).edit().putBoolean("pkg_flag", pkgFlag).commit();
						if (pkgFlag) SendTagetRequest(context, pub, media, codeType, listener);
						else listener.onTrackComplete();
					}
				});
	}

	/** Keeps the ad groups whose package targeting this device meets under "ad_group_no" + pub + media + section. */
	public void SendTagetRequest(final Context context, final String pub, final String media, String codeType,
			final TrackCompleteListener listener) {
		send(context, new ParserNTPkgList(), UrlManager.getInstance().urlPkgList(context), new String[] { pub, media }, listener,
				new OnParsed() {
					public void parsed(Object result) {
						DataListAD list = (DataListAD) result;
						StringBuilder groups = new StringBuilder();
						for (int i = 0; i < list.size(); i++) {
							DataAD ad = (DataAD) list.get(i);
							// Groups that don't require a target always pass. Otherwise installed
							// uses and_yn to decide between all packages and any package.
							boolean target = !"1".equals(ad.getPkg_target()) || installed(context, ad.getPkg_target_list(), ad.isAnd_yn());
							// An ad group is dropped if any one of its filter packages is
							// installed.
							boolean filtered = "1".equals(ad.getPkg_filter()) && installed(context, ad.getPkg_filter_list(), false);
							// Groups that pass are joined with "^". For example, groups 3 and 7
							// give "3^7", and none passing gives "".
							if (target && !filtered) groups.append(groups.length() > 0 ? "^" : "").append(ad.getAd_group_no());
						}
						// The section in the key comes from ShareUtil's m_section, not from a
						// parameter.
						savePreferences(context, "ad_group_no" + pub + media + ShareUtil.getInstance().m_section, groups.toString());
						// For example, pkg_target_min "30" sets the next due time to now +
						// 1,800,000 ms.
						savePreferences(context, "pkg_target_period",
								String.valueOf(now() + minutes(getPreferences(context, "pkg_target_min"))));
						listener.onTrackComplete();
					}
				});
	}

	private interface OnParsed {
		void parsed(Object result);
	}

	/** GETs url + params; onSuccess gets the parsed answer, else the listener is told at once. */
	private void send(Context context, ParserNTCommon parser, String url, String[] pkgParams,
			final TrackCompleteListener listener, final OnParsed onSuccess) {
		// A null pkgParams selects the init-info parameters. Otherwise the pub and media values
		// select the package-list parameters.
		RequestNTCommon request = new RequestNTCommon();
		request.setContext(context);
		request.setParser(parser);
		try {
			ParamManager pm = new ParamManager(context);
			request.setUrl(url + (pkgParams == null ? pm.getParamInitInfo() : pm.getParamPkgList(pkgParams[0], pkgParams[1])));
		} catch (Exception e) {
			MzLog.e("track param : " + e);
			// When the parameters cannot be built, the listener is told at once and no request is
			// sent.
			listener.onTrackComplete();
			return;
		}
		request.setConnectionListener(new OnConnectionListener() {
			public void onConnection(Context c, RequestNTCommon.CONNECTION result, RequestNTCommon req, Message msg) {
				if (result == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
					// Only NETWORK_SUCCESS reaches onSuccess. Every other outcome, and no
					// connection at all, completes without saving anything.
					onSuccess.parsed(req.getResult());
				} else {
					listener.onTrackComplete();
				}
			}

			public void onInternetNotSupport(Context c, RequestNTCommon req, Message msg) {
				listener.onTrackComplete();
			}
		});
		NTConnector.request(request);
	}

	/**
	 * With all true, every package must be installed: for "a^b", if a is installed and b is
	 * missing, the loop returns false at b. With all false, the first installed package returns
	 * true and none returns false. An empty list is false either way.
	 */
	private static boolean installed(Context context, String packages, boolean all) {
		if (packages == null || packages.length() == 0) return false;
		PackageManager pm = context.getPackageManager();
		for (String p : packages.split("\\^")) {
			boolean has;
			try {
				pm.getPackageInfo(p, 0);
				has = true;
			} catch (PackageManager.NameNotFoundException e) {
				has = false;
			}
			if (has != all) return has;
		}
		return all;
	}

	private static long now() {
		return Calendar.getInstance().getTimeInMillis();
	}

	private static long minutes(String value) {
		// For example, "5" gives 300,000 ms. Null, "" or a signed value like "-1" gives 0.
		return value != null && value.matches("\\d+") ? Long.parseLong(value) * 60000L : 0;
	}
}
