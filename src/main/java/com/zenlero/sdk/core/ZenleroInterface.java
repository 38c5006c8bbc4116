package com.zenlero.sdk.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that ZenleroSDK reaches by reflection, with the SDK version that added it.
 */
@Retention(RetentionPolicy.RUNTIME)
@interface ZenleroInterface {
	/**
	 * RUNTIME retention is what lets reflection read this version.
	 */
	String version();
}
