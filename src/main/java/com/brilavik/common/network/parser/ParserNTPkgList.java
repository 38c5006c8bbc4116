/*
 * Parses the package-target answer into a DataListAD with one DataAD for each ad group.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.network.data.DataAD;
import com.brilavik.common.network.data.DataListAD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

/** Package-target answer: the ad groups ("list") with their "^"-joined package lists. */
public class ParserNTPkgList extends ParserNTCommon {

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		JSONObject json = readJson(is);
		// Any code other than "0" returns false and leaves the result null.
		if (!"0".equals(json.optString("result_code"))) return false;
		DataListAD list = new DataListAD();
		JSONArray groups = json.optJSONArray("list");
		// A missing "list" gives an empty list. With code "0" the method still returns true.
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject o = groups.getJSONObject(i);
			DataAD ad = new DataAD();
			ad.setAd_group_no(o.optString("ad_group_no"));
			ad.setPkg_target(o.optString("pkg_target"));
			ad.setPkg_target_list(o.optString("pkg_target_list"));
			ad.setPkg_filter(o.optString("pkg_filter"));
			ad.setPkg_filter_list(o.optString("pkg_filter_list"));
			// True unless the value is exactly "N", so a missing key counts as true.
			// Track.installed uses this flag to require every listed package.
			ad.setAnd_yn(!"N".equals(o.optString("and_yn")));
			list.add(ad);
		}
		result = list;
		return true;
	}
}
