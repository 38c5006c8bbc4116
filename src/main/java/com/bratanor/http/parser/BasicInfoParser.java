/*
 * Pulls the basic fields of an ad response out of a DOM element: ad id, error URL, duration, skip
 * offset, click URLs, impression URL and a session key taken from that URL. Every field starts as
 * an empty string and keeps that value when its element is absent. A null element, or an exception
 * during the main parse, sets problemOccurred, which callers read through isParsingProblemOccured.
 */
package com.bratanor.http.parser;

import android.net.Uri;

import com.bratanor.util.CommonUtils;
import com.bratanor.util.BratanorLog;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BasicInfoParser {
    public String mAdId = "";
    public String mErrorUrl = "";
    public String mAdDuration = "";
    public String mSkipOffset = "";
    public String mVideoClickThrough = "";
    public String mVideoClickTracking = "";
    public String mImpression = "";
    public String mSessionKey = "";
    
    private boolean problemOccurred = false;
    
    public BasicInfoParser(Element xmlObject) {
    	if (xmlObject != null) {
	        try {
		    	try {
		        	// The id is the value of the first attribute of the first Ad element; a
		        	// missing element or attribute throws and becomes -1.
		        	mAdId = xmlObject.getElementsByTagName("Ad").item(0).getAttributes().item(0).getNodeValue();
		        }catch(Exception e){
		        	mAdId = "-1";
		        }
		    	if(mAdId == null || mAdId.equals(""))mAdId = "-1";
		    	// With no usable id the constructor returns early, leaving the remaining fields
		    	// empty and problemOccurred false.
		    	if (mAdId.equals("-1")) {
		    		BratanorLog.logWarn("Not applicable ad");
		    		return;
		    	}
		    	
		    	// get <xml> - Ad - InLine
		        NodeList mError = xmlObject.getElementsByTagName("Error");
		        NodeList mAdDurationNodeList = xmlObject.getElementsByTagName("Duration");
		        // A missing VideoClicks or InLine element makes item(0) null, so the call throws,
		        // problemOccurred is set and every later field stays unparsed.
		        NodeList mVideoClicks = xmlObject.getElementsByTagName("VideoClicks").item(0).getChildNodes();  
		        NodeList mImpr = xmlObject.getElementsByTagName("InLine").item(0).getChildNodes();
		        
		        // If several Error or Duration elements have text, the last one wins. Duration is
		        // stored as the millisecond string returned by CommonUtils.parseTimeToMillis.
		        for (int i = 0; i < mError.getLength(); i++) {
		            if (mError.item(i).getFirstChild() != null) {
		                mErrorUrl = mError.item(i).getFirstChild().getNodeValue();
		            }
		        }
		    	
		        for (int i = 0; i < mAdDurationNodeList.getLength(); i++) {
		            if (mAdDurationNodeList.item(i).getFirstChild() != null) {
		                mAdDuration = CommonUtils.parseTimeToMillis(mAdDurationNodeList.item(i).getFirstChild().getNodeValue());
		            }
		        }
		        
		        try {
		        	// The skip offset is the first attribute of the first Linear element. If it is
		        	// empty, five seconds in hh:mm:ss form is used. If the element or attribute is
		        	// missing, the failure is ignored and the field stays empty.
		        	if(xmlObject.getElementsByTagName("Linear").item(0).getAttributes().item(0).getNodeValue() != null){
		        		mSkipOffset = xmlObject.getElementsByTagName("Linear").item(0).getAttributes().item(0).getNodeValue();
		        		if (mSkipOffset == null || mSkipOffset.equals("")) {
		        			mSkipOffset = "00:00:05";
		        		}
		        	}        	
		        }catch(Exception e) {
		
		        }
		        
		        for (int i = 0; i < mVideoClicks.getLength(); i++) {
		        	if (mVideoClicks.item(i).getFirstChild() != null) {
		        		String type = mVideoClicks.item(i).getNodeName();
		        		String text = mVideoClicks.item(i).getFirstChild().getNodeValue();  
		        		if (type.equals("ClickThrough")) {
		        			mVideoClickThrough = text;
		        		} else if (type.equals("ClickTracking")) {
		        			mVideoClickTracking = text;
		        		}  
		        	}
		        }

		        // Only direct children of the first InLine element are scanned, and a later
		        // Impression overwrites an earlier one.
		        for (int i = 0; i < mImpr.getLength(); i++) {
		        	if (mImpr.item(i).getFirstChild() != null) {
		        		String type = mImpr.item(i).getNodeName();
		        		String text = mImpr.item(i).getFirstChild().getNodeValue();  
		        		if (type.equals("Impression")) {
		        			mImpression = text;
		        			try {
		        				if (!mImpression.equals("")) {
			        				Uri uri = Uri.parse(mImpression);
			        				// The session key is the key query parameter of the impression
			        				// URL, for example 'x' from '...?key=x&n=1', and null when
			        				// that parameter is absent. A failure here is logged and does
			        				// not set problemOccurred.
			        				mSessionKey = uri.getQueryParameter("key"); 
			        				BratanorLog.logInfo("Session Key : " + mSessionKey);
		        				}
		        			} catch (Exception de) {
		        				de.printStackTrace();
		        			}
		        		} 
		        	}
		        }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	problemOccurred = true;
	        }    	
    	} else {
    		problemOccurred = true;
    	}
    }
    
    public boolean isParsingProblemOccured() {
    	return problemOccurred;
    }
}
