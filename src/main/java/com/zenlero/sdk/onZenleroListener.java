/*
 * Receives each ad result from the player as a ZenleroResult value.
 */
package com.zenlero.sdk;

public interface onZenleroListener {
	void adcallbackmessage(ZenleroResult result);
}
