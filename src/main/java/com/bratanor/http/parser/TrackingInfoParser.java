/*
 * Reads the Tracking children of the first node in extension and keeps one URL per event, together
 * with the times at which the quartile and charge events fire. Quartile times start as fractions
 * of the ad duration and are replaced when a Tracking element gives an explicit offset. A null
 * extension, or any exception while parsing, sets problemOccurred. An exception also stops the
 * scan, so later Tracking elements are ignored.
 */
package com.bratanor.http.parser;

import com.bratanor.util.CommonUtils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class TrackingInfoParser {
    /**
     * Each URL field stays empty when its event is absent, and a repeated event overwrites the
     * earlier URL.
     */
    public String mStartTag = "";
    public String mQuarterTag = "";
    public String mHalfTag = "";
    public String mQuarter3Tag = "";
    public String mEndTag = "";
    public String mSkipTag = "";
    public String mChargeTag = "";
    /**
     * -1 means not set. mChargeTime keeps -1 unless a paytime or progress event appears.
     */
    public int mQuarterTime = -1;
    public int mHalfTime = -1;
    public int mQuarter3Time = -1;
    public int mChargeTime = -1;

    private boolean problemOccurred = false;

    public TrackingInfoParser(NodeList extension, String adDuration) {

        // adDuration must be an integer string. These lines run before the try, so a null or
        // non-numeric value throws out of the constructor. For 30000 the defaults are 7500, 15000
        // and 22500. The multiply runs before the divide, so the three-quarter time is not
        // truncated to zero.
        mQuarterTime = Integer.parseInt(adDuration) / 4;
        mHalfTime = Integer.parseInt(adDuration) / 2;
        mQuarter3Time = Integer.parseInt(adDuration) * 3 / 4;

        if (extension != null) {
            try {
                NodeList mTrackingSetNodeList = extension
                            .item(0).getChildNodes();
                for (int j = 0; j < mTrackingSetNodeList.getLength(); j++) {
                    if (mTrackingSetNodeList.item(j).getNodeName()
                                .equals("Tracking")) {
                            NamedNodeMap mNamedNodeMap = mTrackingSetNodeList
                                    .item(j).getAttributes();
                            // A Tracking element with no text child throws here, which stops the
                            // whole scan and sets problemOccurred.
                            String mTrackingURL = mTrackingSetNodeList.item(j)
                                    .getFirstChild().getNodeValue();
                            TrackingAttribute mTrackingObject = new TrackingAttribute();
                            String attrValue;
                            String attrName;
                            for (int k = 0; k < mNamedNodeMap.getLength(); k++) {
                                attrValue = mNamedNodeMap.item(k).getNodeValue();
                                attrName = mNamedNodeMap.item(k).getNodeName();
                                // rt and offset both fill the same offset value, so whichever
                                // attribute is read later wins.
                                if (attrName.equals("rt")) {
                                    mTrackingObject.setOffset(attrValue);
                                } else if (attrName.equals("event")) {
                                    mTrackingObject.setEvent(attrValue);
                                } else if (attrName.equals("offset")) {
                                    mTrackingObject.setOffset(attrValue);
                                }
                            }

                            // An element without an event attribute leaves event null, so this
                            // equals call throws and ends the scan. Events not listed below are
                            // ignored.
                            if (mTrackingObject.getEvent().equals(
                                    "start")) {
                                mStartTag = mTrackingURL;
                            } else if (mTrackingObject.getEvent().equals(
                                    "skip")) {
                                mSkipTag = mTrackingURL;
                            } else if (mTrackingObject.getEvent().equals(
                                    "complete")) {
                                mEndTag = mTrackingURL;
                            } else if (mTrackingObject.getEvent().equals(
                                    "firstQuartile")) {
                                mQuarterTag = mTrackingURL;
                                // Quartile offsets are whole seconds multiplied by 1000, so an
                                // offset of 10 gives 10000. An absent or empty offset keeps the
                                // duration-based default, and a non-integer one throws and ends
                                // the scan.
                                if (mTrackingObject.getOffset() != null
                                        && !mTrackingObject.getOffset().equals(
                                        "")) {
                                    mQuarterTime = Integer
                                            .parseInt(mTrackingObject.getOffset()) * 1000;
                                }
                            } else if (mTrackingObject.getEvent().equals(
                                    "midpoint")) {
                                mHalfTag = mTrackingURL;
                                if (mTrackingObject.getOffset() != null
                                        && !mTrackingObject.getOffset().equals(
                                        "")) {
                                    mHalfTime = Integer
                                            .parseInt(mTrackingObject.getOffset()) * 1000;
                                }
                            } else if (mTrackingObject.getEvent().equals(
                                    "thirdQuartile")) {
                                mQuarter3Tag = mTrackingURL;
                                if (mTrackingObject.getOffset() != null
                                        && !mTrackingObject.getOffset().equals(
                                        "")) {
                                    mQuarter3Time = Integer
                                            .parseInt(mTrackingObject.getOffset()) * 1000;
                                }
                            } else if (mTrackingObject.getEvent().equals(
                                    "paytime")) {
                                // paytime and progress both fill the charge fields, so the later
                                // one wins. paytime needs an integer offset in seconds, and a
                                // missing one throws, while progress converts its offset through
                                // CommonUtils.parseTimeToMillis.
                                mChargeTag = mTrackingURL;
                                mChargeTime = Integer
                                        .parseInt(mTrackingObject.getOffset()) * 1000;
                            } else if (mTrackingObject.getEvent().equals(
                                    "progress")) {
                                mChargeTag = mTrackingURL;
                                mChargeTime = Integer.parseInt(CommonUtils
                                        .parseTimeToMillis(mTrackingObject
                                                .getOffset()));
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

    /**
     * Holds the attributes of the Tracking element being read. A new one is made for each element,
     * so values never carry over from a previous element.
     */
    private class TrackingAttribute {
        private String offset;
        private String event;

        public String getOffset() {
            return offset;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }
    }

    public boolean isParsingProblemOccured() {
        return problemOccurred;
    }

}
