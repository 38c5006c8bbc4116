package kr.co.priretec.remonsdk;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that shows an HTML ad.<br>
 */
public class AdWebView extends WebView
{
	/**
	 * With no (Context, AttributeSet) constructor, this view can only be made in code, not
	 * inflated.
	 */
	public AdWebView(Context context)
	{
		super(context);
	}
}
