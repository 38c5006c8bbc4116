/*
 * Package-wide settings: server base URLs, sample codes, network timeouts in milliseconds, a debug
 * flag and the SDK version.
 */
package com.zenlero.sdk.core;

class zenlero_constant {
	final static boolean    ENABLE_CHECK_VM         = true;
	final static boolean    ENABLE_USE_TEST_SLOT    = false;
	final static String     BASE_DEV_SERVER_URL     = "http://dev-ads.example";
	final static String     BASE_SERVER_URL         = "http://ads.example";
	final static String     CDN_ZENLERO_URL         = "https://cdn.example";
	final static String     SAMPLE_MEDIACODE        = "zenlero";
	final static String     SAMPLE_SLOTCODE         = "test_ads";

	final static String		TRACE_REPOTING_URL		= host("http://trace.example/error/app_client_log.html");

	final static int        NETWORK_CONNECTION_TIMEOUT = 1000;
	final static int        NETWORK_READ_TIMEOUT = 2000;

	public final static boolean DEBUG = false;
	/**
	 * Not final, so it can change at runtime; getSDKVersion reads its current value.
	 */
	static          String      SDK_VERSION             = "1.1.5";

	/**
	 * An ad host URL as written, or with the "fandom.adserver" setting (host:port) the same path
	 * on that plain-http ad server.
	 */
	static String host(String url) {
		String server = System.getProperty("fandom.adserver");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", "http://" + server);
	}
}
