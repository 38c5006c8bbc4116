package io.bluemoon.db.dto;

import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.StringUtil;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * A full-screen banner shown once a day between start and end; a click opens clickAction, in the
 * in-app web view when isWebView is set.
 */
public class InterstitialBannerDTO {

    public int bannerID;
    public String bannerImgUrl;
    public String clickAction;
    public Calendar start;
    public Calendar end;
    public boolean isWebView;
    /** Scheme of clickAction; null when it has none this app opens. */
    public Scheme scheme;

    public enum Scheme {
        HTTP, HTTPS
    }

    /**
     * start and end are "yyyyMMddHHmmss" times as DateUtil.strToCalendar reads them; an unknown
     * scheme leaves scheme null.
     */
    public static InterstitialBannerDTO parse(JSONObject json) {
        InterstitialBannerDTO dto = new InterstitialBannerDTO();
        dto.bannerID = json.optInt("bannerID");
        dto.bannerImgUrl = json.optString("bannerImgUrl");
        dto.clickAction = json.optString("clickAction");
        // A missing key reaches strToCalendar as an empty string.
        dto.start = DateUtil.strToCalendar(json.optString("start"));
        dto.end = DateUtil.strToCalendar(json.optString("end"));
        dto.isWebView = json.optBoolean("isWebView");
        // Matching ignores case, so "Https" gives HTTPS. Anything else, including an empty
        // clickAction, leaves scheme null.
        String scheme = StringUtil.getScheme(dto.clickAction);
        for (Scheme s : Scheme.values()) {
            // The constant names are distinct, so at most one matches, even without a break.
            if (s.name().equalsIgnoreCase(scheme))
                dto.scheme = s;
        }
        return dto;
    }
}
