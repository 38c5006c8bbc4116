/*
 * Holds the fields of one ad from the server's answer as strings; the parser calls setValue once
 * per element, and the ad code reads the fields back through the getters. Every field starts null.
 * A field stays null when its element never arrives, or when the parser passes null for an empty
 * one.
 */
package kr.co.priretec.remonsdk.common;

import android.graphics.Point;

import kr.co.priretec.remonsdk.util.RemonUtil;

/**
 * One ad of the server's answer, as SaxParserHandler reads it.<br>
 */
public class AdContentData
{
	String resultCode = null;
	/**
	 * Set from the link element's type attribute; isTelLink compares it to "tel".
	 */
	String linkType = null;
	String linkAdTel = null;
	String linkAdURL = null;
	String imageAdURL = null;
	String imageAdSize = null;
	String sizeCode = null;
	String html = null;
	String backgroundColor = null;
	String installPkgName = null;
	String installAppKey = null;
	String adnum = null;

	public String getResultCode()
	{
		return resultCode;
	}

	public boolean isTelLink()
	{
		// The constant comes first, so a null linkType gives false instead of throwing.
		return "tel".equals(linkType);
	}

	public String getLinkAdTel()
	{
		return linkAdTel;
	}

	public String getLinkAdURL()
	{
		return linkAdURL;
	}

	public String getImageAdURL()
	{
		return imageAdURL;
	}

	/** "WxH" as a Point, null when the ad has no image size. */
	public Point getImageAdSize()
	{
		// Converted again on each call; nothing is cached.
		return imageAdSize == null ? null : RemonUtil.convertStringToSize(imageAdSize);
	}

	public String getSizeCode()
	{
		return sizeCode;
	}

	public String getHtml()
	{
		return html;
	}

	public String getBackgroundColor()
	{
		return backgroundColor;
	}

	public String getInstallPkgName()
	{
		return installPkgName;
	}

	public String getInstallAppKey()
	{
		return installAppKey;
	}

	public String getAdnum()
	{
		return adnum;
	}

	/** Stores the text of one element of an &lt;ad&gt;. */
	public void setValue(String element, String type, String value)
	{
		// Unknown element names are ignored, and a repeated element overwrites the earlier value.
		if("result".equals(element))			resultCode = value;
		else if("link".equals(element))	{
			// A link fills only one of linkAdTel and linkAdURL. Type "tel" goes to the phone
			// field, and any other type, null included, goes to the URL field. The field not
			// chosen keeps its old value.
			linkType = type;
			if("tel".equals(type))	linkAdTel = value;
			else					linkAdURL = value;
		}
		else if("image_url".equals(element))	imageAdURL = value;
		else if("image_size".equals(element))	imageAdSize = value;
		else if("size_code".equals(element))	sizeCode = value;
		else if("html".equals(element))		html = value;
		else if("bgcolor".equals(element))		backgroundColor = value;
		else if("install_pkg".equals(element))	installPkgName = value;
		else if("install_key".equals(element))	installAppKey = value;
		else if("adnum".equals(element))		adnum = value;
	}
}
