/*
 * Callback fired when an ad reload finishes, whether or not an ad came back.
 */
package com.zenlero.sdk;

public interface onReloadListener {
	void onReloadFinish();
}
