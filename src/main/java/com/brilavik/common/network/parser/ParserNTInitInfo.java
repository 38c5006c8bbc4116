/*
 * Parses the configuration answer into a DataNTInitInfo that holds raw strings. Track turns the
 * period values into deadlines.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.network.data.DataNTInitInfo;

import org.json.JSONObject;

import java.io.InputStream;

/** Configuration answer (periods in minutes, ab_interval in seconds). */
public class ParserNTInitInfo extends ParserNTCommon {

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		JSONObject json = readJson(is);
		// Any code other than "0" returns before result is set, so getResult stays null, unlike
		// ParserNTBanner.
		if (!"0".equals(json.optString("result_code"))) return false;
		DataNTInitInfo info = new DataNTInitInfo();
		info.setVersion(json.optString("version"));
		info.setPkg_target_use(json.optString("pkg_target_use"));
		info.setPkg_target_info_ver(json.optString("pkg_target_info_ver"));
		info.setPkg_target_period(json.optString("pkg_target_period"));
		info.setConf_period(json.optString("conf_period"));
		info.setAb_interval(json.optString("ab_interval"));
		result = info;
		return true;
	}
}
