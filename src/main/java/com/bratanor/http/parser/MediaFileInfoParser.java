/*
 * Finds the media file URL in an ad response. It takes the children of the first non-null node in
 * the list and keeps the text of the first MediaFile child that has content.
 */
package com.bratanor.http.parser;

import org.w3c.dom.NodeList;

public class MediaFileInfoParser {
    public String mMediaFileUrl = "";
    private boolean problemOccurred = false;
    
    public MediaFileInfoParser(NodeList node) {
    	if (node != null) {
	        NodeList mediaFileSetNodeList = null;
	        
	        try {
		        for (int i = 0; i < node.getLength(); i++) {
		            if (node.item(i) != null) {
		                mediaFileSetNodeList = node.item(i).getChildNodes();
		                break;
		            }
		        }
		        // If the list is empty or every item is null, mediaFileSetNodeList stays null and
		        // this loop throws, which sets problemOccurred. With no MediaFile child the URL
		        // stays empty and no problem is flagged.
		        for (int i = 0; i < mediaFileSetNodeList.getLength(); i++) {
		            if (mediaFileSetNodeList.item(i).getFirstChild() != null) {
		                if (mediaFileSetNodeList.item(i).getNodeName()
		                        .equals("MediaFile")) {
		                    mMediaFileUrl = mediaFileSetNodeList.item(i)
		                            .getFirstChild().getNodeValue();
		                    break;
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
    
    public String getMediaFileUrl() {
    	return mMediaFileUrl;
    }
    
    public boolean isParsingProblemOccured() {
    	return problemOccurred;
    }
}
