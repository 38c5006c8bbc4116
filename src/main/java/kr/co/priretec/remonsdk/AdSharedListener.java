package kr.co.priretec.remonsdk;

/**
 * Hands the AdListener of an AdInterstitial on to the AdActivity it starts.<br>
 */
public class AdSharedListener
{
	private static AdSharedListener instance = null;
	private AdListener listener = null;

	/**
	 * Created lazily; synchronized so that only one instance is ever made.
	 */
	public static synchronized AdSharedListener sharedListener()
	{
		if(instance == null)	instance = new AdSharedListener();
		return instance;
	}

	public void setListener(AdListener listener)
	{
		// This replaces any earlier listener, so only the last AdInterstitial's listener is kept.
		this.listener = listener;
	}

	public AdListener getListener()
	{
		return listener;
	}
}
