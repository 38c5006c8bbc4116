package kr.co.priretec.remonsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Small "Terms" badge at the banner's bottom right; a click opens the ad terms page.<br>
 */
public class TermsView extends TextView
{
	public TermsView(Context context)
	{
		super(context);
		setText("Terms");
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		setTextColor(Color.WHITE);
		// 0x99 alpha is 153/255, which is 60% opaque black.
		setBackgroundColor(0x99000000);
		// The padding is in raw pixels, not dp, while the text size is in sp.
		setPadding(6, 2, 6, 2);
	}
}
