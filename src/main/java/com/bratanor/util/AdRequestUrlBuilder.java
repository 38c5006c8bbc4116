/*
 * Builds an ad request URL from device data and ad slot values. The constructor appends the device
 * fields right away and starts an advertising-ID lookup whose callback adds "aid" and "au" later,
 * so isAdInfoReady tells callers when those have landed. setEndpoint fills the scheme, host and
 * path. setAdSlot creates the slot-field buffer, and buildUrl reads that buffer, so setAdSlot has
 * to run before buildUrl.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bratanor.player.PlayerConstants;

public class AdRequestUrlBuilder {

	private Context				context;
	/**
	 * Query string for device and advertising fields, written in the order they are appended and
	 * joined by separator().
	 */
	private StringBuilder	params;
	/**
	 * Slot fields only (sid, ud, cat, ag, ge), each stored with a leading "&" because buildUrl
	 * places this text straight after params.
	 */
	private StringBuilder	extraParams;
	private String				protocol;
	private String				host;
	private String				path;
	/**
	 * True until the first param is written, so that param gets no leading "&".
	 */
	private boolean				firstParam;
	private Boolean				adInfoReady		= false;

	public String					adId					= "";
	public String					auId					= "";

	public AdRequestUrlBuilder(Context context) {
		this.context = context;
		this.protocol = "";
		this.host = "";
		this.path = "";
		this.firstParam = true;
		this.adInfoReady = false;
		params = new StringBuilder();
		buildBaseParams();
	}

	private void appendParam(String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			// These five names go to extraParams, so each one needs setAdSlot to have created that
			// buffer first. Empty or null values are skipped before this point.
			if (name.equals("sid") || name.equals("ud") || name.equals("cat") ||name.equals("ag") ||name.equals("ge")) {
				extraParams.append("&");
				extraParams.append(name);
				extraParams.append("=");
				extraParams.append(Uri.encode(value));
				
			} else {
				params.append(separator());
				params.append(name);
				params.append("=");
				params.append(Uri.encode(value));
			}		
		}
	}

	private String separator() {
		String separator;
		if (firstParam) {
			separator = "";
			firstParam = false;
		} else {
			separator = "&";
		}

		return separator;
	}

	private void requestAdInfo() {
		AdvertisingIdFetcher.fetchAdvertisingInfo(context, adInfoCallback);
	}

	private Point screenSize() {
		if (Preconditions.NullCheck.checkNotNull(context)) {
			return CommonUtils.getScreenSize(context);
		} else {
			return new Point(0, 0);
		}

	}

	private AdvertisingIdFetcher.AdvertisingIdListener	adInfoCallback	= new AdvertisingIdFetcher.AdvertisingIdListener() {
		@Override
		public void onAdInfoReady(AdvertisingIdFetcher.AdvertisingIdInfo adinfo) {
			if (null != adinfo) {
				// With an empty or missing ID only au=N is sent. With an ID present, au carries
				// the limit-tracking value, which appendParam drops if it is empty.
				if (null != adinfo.adId && !adinfo.adId.equals("")) {
					appendParam("aid", adinfo.adId);
					appendParam("au", adinfo.limitAdTracking);
					adId = adinfo.adId;
					auId = adinfo.limitAdTracking;
				} else {
					appendParam("au", "N");
				}
			} else {
				appendParam("au", "N");
			}

			adInfoReady = true;
			return;
		}
	};

	private void buildBaseParams() {
		appendParam("os", String.valueOf(Build.VERSION.SDK_INT));
		appendParam("rel", String.valueOf(Build.VERSION.RELEASE));
		appendParam("w", "" + String.valueOf(screenSize().x));
		appendParam("h", "" + String.valueOf(screenSize().y));
		appendParam("dp", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
		appendParam("mn", "" + Build.MODEL);
		appendParam("uid", "" + CommonUtils.getUid(context));
		requestAdInfo();
	}

	
	public void setEndpoint(String prot, String host, String path) {
		if (null == prot || prot.equals("")) {
			this.protocol = "http";
		} else {
			this.protocol = prot;
		}
		
		if (null == host || host.equals("")) {
			this.host = System.getProperty("fandom.adserver", "ss.adserver.example");
		} else {
			this.host = host;
		}
		
		if (null == path || path.equals("")) {
			this.path = "req";
		} else {
			this.path = path;
		}
	}

	public void setAdSlot(String sid, String ud, String cat, String ag, String ge) {
		// A new buffer is made on each call, so calling this again replaces the previous slot
		// fields instead of adding to them.
		extraParams = new StringBuilder();
		appendParam("sid", sid);
		// Prefixing "" turns a null argument into the text "null", so ud, cat, ag and ge are
		// always appended, while a null or empty sid is left out.
		appendParam("ud", "" + ud);
		appendParam("cat", "" + cat);
		appendParam("ag", "" + ag);
		appendParam("ge", "" + ge);
		PlayerConstants.EMPTY = sid;
	}

	public boolean isAdInfoReady() {
		return adInfoReady;
	}

	public String buildUrl() {	
			
		return protocol + "://" + host + "/" + path + "?" + params.toString() + extraParams.toString();
	}
	

}
