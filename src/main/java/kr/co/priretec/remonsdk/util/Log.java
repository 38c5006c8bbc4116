package kr.co.priretec.remonsdk.util;

/**
 * SDK log; writes only while an sdkLog tag is set (AdStateUtil.setSDKLog).<br>
 */
public class Log
{
	private static final Log instance = new Log();

	/**
	 * Package-private and off until AdStateUtil.setSDKLog sets it.
	 */
	boolean enabled = false;

	public static Log getInstance()
	{
		return instance;
	}

	public void e(String tag, String msg)
	{
		// String.valueOf logs a null msg as "null" instead of throwing.
		if(enabled)	android.util.Log.e(tag, String.valueOf(msg));
	}

	public void d(String tag, String msg)
	{
		if(enabled)	android.util.Log.d(tag, String.valueOf(msg));
	}

	public void i(String tag, String msg)
	{
		if(enabled)	android.util.Log.i(tag, String.valueOf(msg));
	}
}
