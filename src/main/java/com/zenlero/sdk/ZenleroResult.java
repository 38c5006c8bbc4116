package com.zenlero.sdk;

/**
 * Outcome of an ad request or play; the core hands it over as Message.arg1 0 to 4 in this order.
 */
public enum ZenleroResult {
	/**
	 * Each ordinal is its arg1 code, 0 to 4, so reordering the constants changes what every code
	 * means.
	 */
	SUCCESS, NOAD, ERROR, SKIP, ADREADY
}
