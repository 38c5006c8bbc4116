/*
 * Carries one interstitial ad's data from AdInterstitial to AdActivity inside an Intent extra,
 * which is why it implements Serializable and holds only strings, a boolean and an int. It has no
 * behaviour beyond paired getters and setters, and every field keeps its default until the sender
 * sets it.
 */
package kr.co.priretec.remonsdk.common;

import java.io.Serializable;

/**
 * What AdInterstitial hands to AdActivity in the "AdInterstitialObject" extra.<br>
 */
public class InterstitialObject implements Serializable
{
	/**
	 * Serialization checks this value when reading; a mismatch fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String link = null;
	private String tel = null;
	private boolean autoClose = false;
	/**
	 * Defaults to 10 when the sender never sets it; this class fixes no unit for it.
	 */
	private int autoCloseTime = 10;
	private String sdkLog = null;
	private String adHtml = null;
	private String bgcolor = null;
	private String installAppPkgName = null;
	private String installAppKey = null;
	/**
	 * The ad number and size code stay strings exactly as the server sent them; nothing here
	 * parses them as numbers.
	 */
	private String adNum = null;
	private String sizeCode = null;

	public String getLink()					{ return link; }
	public void setLink(String link)		{ this.link = link; }
	public String getTel()					{ return tel; }
	public void setTel(String tel)			{ this.tel = tel; }
	public boolean isAutoClose()			{ return autoClose; }
	public void setAutoClose(boolean autoClose)	{ this.autoClose = autoClose; }
	public int getAutoCloseTime()			{ return autoCloseTime; }
	public void setAutoCloseTime(int autoCloseTime)	{ this.autoCloseTime = autoCloseTime; }
	public String getSdkLog()				{ return sdkLog; }
	public void setSdkLog(String sdkLog)	{ this.sdkLog = sdkLog; }
	public String getAdHtml()				{ return adHtml; }
	public void setAdHtml(String adHtml)	{ this.adHtml = adHtml; }
	public String getBgcolor()				{ return bgcolor; }
	public void setBgcolor(String bgcolor)	{ this.bgcolor = bgcolor; }
	public String getInstallAppPkgName()	{ return installAppPkgName; }
	public void setInstallAppPkgName(String installAppPkgName)	{ this.installAppPkgName = installAppPkgName; }
	public String getInstallAppKey()		{ return installAppKey; }
	public void setInstallAppKey(String installAppKey)	{ this.installAppKey = installAppKey; }
	public String getAdNum()				{ return adNum; }
	public void setAdNum(String adNum)		{ this.adNum = adNum; }
	public String getSizeCode()				{ return sizeCode; }
	public void setSizeCode(String sizeCode)	{ this.sizeCode = sizeCode; }
}
