/*
 * Turns the banner JSON answer into a DataNTBanner and stores it as the result whatever the
 * result_code is. Each element of "list" becomes one DataBannerAD with every field copied as a
 * string.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.network.data.DataBannerAD;
import com.brilavik.common.network.data.DataListBannerAD;
import com.brilavik.common.network.data.DataNTBanner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

/** Banner answer: DataNTBanner with its list of DataBannerAD ("list"); false unless result_code is "0". */
public class ParserNTBanner extends ParserNTCommon {

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		// readJson reads the whole stream as UTF-8. A body that is not a JSON object throws out of
		// doParser.
		JSONObject json = readJson(is);
		DataNTBanner banner = new DataNTBanner();
		// org.json's optString gives "" for a missing key, so every field is a non-null string.
		banner.setResult_code(json.optString("result_code"));
		banner.setResult_msg(json.optString("result_msg"));
		banner.setRotatetime(json.optString("rotatetime"));
		banner.setRequest_id(json.optString("request_id"));
		banner.setAd_type(json.optString("ad_type"));
		banner.setUse_ssp(json.optString("use_ssp"));
		banner.setProduct_type(json.optString("product_type"));
		banner.setProduct_attr(json.optString("product_attr"));
		banner.setProduct(json.optString("product"));
		banner.setAd_count(json.optString("ad_count"));

		DataListBannerAD list = new DataListBannerAD();
		JSONArray ads = json.optJSONArray("list");
		// A missing or non-array "list" leaves the loop at once and gives an empty list rather
		// than null.
		for (int i = 0; ads != null && i < ads.length(); i++) {
			// An element that is not a JSON object throws a JSONException, which ends the whole
			// parse.
			JSONObject o = ads.getJSONObject(i);
			DataBannerAD ad = new DataBannerAD();
			ad.setCmp_no(o.optString("cmp_no"));
			ad.setAd_group_no(o.optString("ad_group_no"));
			ad.setAd_no(o.optString("ad_no"));
			ad.setImg_path(o.optString("img_path"));
			ad.setImg_name(o.optString("img_name"));
			ad.setClick_option(o.optString("click_option"));
			ad.setClick_action_type(o.optString("click_action_type"));
			ad.setLanding_url(o.optString("landing_url"));
			ad.setBg_color(o.optString("bg_color"));
			ad.setWidth(o.optString("width"));
			ad.setHeight(o.optString("height"));
			ad.setEnd_datetime(o.optString("end_datetime"));
			ad.setImpression_api(o.optString("impression_api"));
			ad.setClick_api(o.optString("click_api"));
			ad.setClick_tracking_api(o.optString("click_tracking_api"));
			ad.setHtml(o.optString("html"));
			list.add(ad);
		}
		banner.setListBannerAD(list);
		// The result is kept even on failure, so a caller can still read a "1" or "2" code through
		// getResult.
		result = banner;
		// Only an exact "0" counts as success. A missing code reads as "" and fails.
		return "0".equals(banner.getResult_code());
	}
}
