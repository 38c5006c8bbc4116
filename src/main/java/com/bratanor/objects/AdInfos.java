/*
 * Holds the four parser results produced for one ad and exposes their fields through getters. Most
 * getters return "" for text, or -1 for times, when the parser behind them is null. That happens,
 * for example, when parsing failed or the ad id came back as "-1". isParsingProblemOccured
 * combines the state of the basic, tracking and media file parsers into one flag, and leaves the
 * extension parser out.
 */
package com.bratanor.objects;

import com.bratanor.http.parser.BasicInfoParser;
import com.bratanor.http.parser.ExtensionInfoParser;
import com.bratanor.http.parser.MediaFileInfoParser;
import com.bratanor.http.parser.TrackingInfoParser;

/**
 * Holder of the parsed xml info
 */
public class AdInfos {
    private BasicInfoParser mBasicInfo;
    private TrackingInfoParser mTrackingInfo;
    private MediaFileInfoParser mMediaFileInfo;
    private ExtensionInfoParser mExtensionInfo;

    /**
     * Stores the references as given, and any of them may be null. AdXmlParser passes null for the
     * media file, tracking and extension parsers when the ad id is "-1" or the XML could not be
     * read.
     */
    public AdInfos(BasicInfoParser basicInfo,
                   TrackingInfoParser trackingInfo,
                   MediaFileInfoParser mediaFileInfo, ExtensionInfoParser eInfo) {
        mBasicInfo = basicInfo;
        mTrackingInfo = trackingInfo;
        mMediaFileInfo = mediaFileInfo;
        mExtensionInfo = eInfo;
    }

    public String getAdDuration() {
        return mBasicInfo == null ? "" : mBasicInfo.mAdDuration;
    }

    public String getAdId() {
        return mBasicInfo == null ? "" : mBasicInfo.mAdId;
    }

    /*
     * returns tracking tag for charged event
     */
    public String getChargeTag() {
        return mTrackingInfo == null ? "" : mTrackingInfo.mChargeTag;
    }

    /**
     * Returns -1 rather than 0 when tracking info is absent, so callers can tell "no time" apart
     * from a real time of zero.
     */
    public int getChargeTime() {
        return mTrackingInfo == null ? -1 : mTrackingInfo.mChargeTime;
    }

    public String getEndTag() {
        return mTrackingInfo == null ? "" : mTrackingInfo.mEndTag;
    }

    public String getErrorUrl() {
        return mBasicInfo == null ? "" : mBasicInfo.mErrorUrl;
    }

    public String getImpressionTag() {
        return mBasicInfo == null ? "" : mBasicInfo.mImpression;
    }

    public String getMediaFileUrl() {
        return mMediaFileInfo == null ? "" : mMediaFileInfo.mMediaFileUrl;

    }

    /**
     * Maps part 1, 2 and 3 to the first quarter, half and third quarter tags. Any other part, such
     * as 0 or 4, gives "", as does missing tracking info.
     */
    public String getQuarterTag(int part) {
        return mTrackingInfo == null
                ? ""
                : part == 1
                ? mTrackingInfo.mQuarterTag
                :
                part == 2
                        ? mTrackingInfo.mHalfTag
                        : part == 3
                        ? mTrackingInfo.mQuarter3Tag
                        :
                        "";
    }

    /**
     * Uses the same part numbering as getQuarterTag but returns the times, with -1 for an unknown
     * part or missing tracking info.
     */
    public int getQuarterTime(int part) {
        return mTrackingInfo == null
                ? -1
                : part == 1
                ? mTrackingInfo.mQuarterTime
                :
                part == 2
                        ? mTrackingInfo.mHalfTime
                        : part == 3
                        ? mTrackingInfo.mQuarter3Time
                        :
                        -1;
    }

    public ExtensionInfoParser getExtension() {
        return mExtensionInfo;
    }

    public String getSessionKey() {
        return mBasicInfo.mSessionKey;
    }

    public String getSkipTag() {
        return mTrackingInfo == null ? "" : mTrackingInfo.mSkipTag;
    }

    public String getStartTag() {
        return mTrackingInfo == null ? "" : mTrackingInfo.mStartTag;
    }

    public String getVideoClickTracking() {
        return mBasicInfo == null ? "" : mBasicInfo.mVideoClickTracking;
    }

    public String getVideoclickThrough() {
        return mBasicInfo == null ? "" : mBasicInfo.mVideoClickThrough;
    }

    /**
     * Reports whether the parsers hold a problem, checked in three steps.
     */
    public boolean isParsingProblemOccured() {
        boolean result = false;

        // An ad id of "-1" returns false even when the other parsers are null, so that case is not
        // reported as a parsing problem.
        if (mBasicInfo != null && mBasicInfo.mAdId.equals("-1")) {
            result = false;
        } else if (mBasicInfo == null || mTrackingInfo == null || mMediaFileInfo == null) {
            // Outside that case, any null among the basic, tracking or media file parsers counts
            // as a problem. Only when all three exist are their own flags ORed together.
            result = true;
        } else {
            result = mBasicInfo.isParsingProblemOccured()
                    || mTrackingInfo.isParsingProblemOccured()
                    || mMediaFileInfo.isParsingProblemOccured();
        }

        return result;
    }

}
