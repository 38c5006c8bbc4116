package com.dorretec.android.network;

import android.content.Context;

import com.brilavik.common.MZUtils;

// Public Communication Class 
public class UrlManager {
	// static Instance
	private static UrlManager instance = null;

	// OutServer Domain
	private static String SSPDOMAIN = "https://ssp.adnetwork.example"; 
	private static String DOMAIN = "https://tag.adnetwork.example";

	/**
	 * @return UrlManager - instance
	 */
	public static UrlManager getInstance() {
		// Created on first use and reused afterwards.
		if(instance == null)
			instance = new UrlManager();
		return instance;
	}
	
	private UrlManager() {
	}

	/**
	 * Falls back to the fixed address when the check fails.
	 * @return - domainURL
	 */
	private String domain(Context context) {
		return MZUtils.check(context) ? getDOMAIN() : "http://203.0.113.10";
	}

	private String sspDomain(Context context) {
		return  MZUtils.check(context) ? getSSPDOMAIN() : "http://203.0.113.20"; 
	}

	public String urlSSP(Context context) {
		// Paths are appended directly to the domain, which therefore must not end with "/".
		return new StringBuilder().append(sspDomain(context)).append("/ssp.mezzo").toString();
	}

	/**
	 * @return - String PkgBon url
	 */
	public String urlPkgConf(Context context) {
		return new StringBuilder().append(domain(context)).append("/init_info.mezzo").toString();
	}

	/**
	 * @return - String PkgList url
	 */
	public String urlPkgList(Context context) {
		return new StringBuilder().append(domain(context)).append("/pkg_ag_list.mezzo").toString();
	}

	/**
	 * @return - String Image Request url
	 */
	public String urlImgBanner(Context context) {
		return new StringBuilder().append(domain(context)).append("/sdk.mezzo").toString();
	}
	/**
	 * @return - String Reach Banner Request url
	 */
	public String urlReachBanner(Context context) {
		return new StringBuilder().append(domain(context)).append("/mansdk.mezzo").toString();
	}

	/**
	 * The system property is read on every call, so setting it takes effect on the next URL built.
	 */
	public static String getSSPDOMAIN() {
		return adServer(SSPDOMAIN);
	}

	public static String getDOMAIN() {
		return adServer(DOMAIN);
	}

	// The "fandom.adserver" setting (host:port) takes the place of the ad hosts.
	private static String adServer(String domain) {
		String host = System.getProperty("fandom.adserver");
		return host != null ? "http://" + host : domain;
	}

}
