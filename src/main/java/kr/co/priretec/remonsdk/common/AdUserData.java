package kr.co.priretec.remonsdk.common;

/**
 * Client id, terms consent and user info of one ad request.<br>
 */
public class AdUserData
{
	private String cId = null;
	/**
	 * False until setTerms is called, so a caller that never sets it reports no consent.
	 */
	private boolean terms = false;
	private AdInfo adInfo = null;

	public String getcId()
	{
		return cId;
	}

	public void setcId(String cId)
	{
		this.cId = cId;
	}

	public boolean isTerms()
	{
		return terms;
	}

	public void setTerms(boolean terms)
	{
		this.terms = terms;
	}

	public AdInfo getAdInfo()
	{
		return adInfo;
	}

	public void setAdInfo(AdInfo adInfo)
	{
		this.adInfo = adInfo;
	}
}
