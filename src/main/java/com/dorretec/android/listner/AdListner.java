package com.dorretec.android.listner;

import android.view.View;

/** Banner callbacks of AdView. */
public interface AdListner {
	/** errCode 1 : no ad, 2 : billing not done. */
	void onFailedToReceive(View view, int errCode);

	/** The banner is loaded and ready to show. */
	void onChargeableBannerType(View view, boolean chargeable);
}
