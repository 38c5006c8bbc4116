/*
 * Holds the SDK version that ZenleroSDK.getSDKVersion returns when the loaded SDK cannot answer.
 */
package com.zenlero.sdk;

public class ZenleroConstant
{
	static final boolean UPDATE_DEVELOPER	= false;
	public static final String DEFAULT_SDK_VERSION = "1.1.5";
}
