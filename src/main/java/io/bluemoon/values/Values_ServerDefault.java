/*
 * Builds a redirect URL to the app server, with the session ID, the current language code and the
 * target URL as query parameters.
 */
package io.bluemoon.values;

import io.bluemoon.utils.LocaleUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Values_ServerDefault {

    public static String getRedirectUrl(String sessionID, int languageCode, String url) {
        url = url.replace("http://app-server.example", "");

        String ret = "http://app-server.example/redirect";
        ret += "?sessionID=" + sessionID;
        ret += "&countryCode=" + LocaleUtil.getLanguageCode().value;
        try {
            ret += "&redirect=" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return ret;
    }


}
