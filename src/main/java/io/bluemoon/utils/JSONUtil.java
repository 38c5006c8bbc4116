package io.bluemoon.utils;

import org.json.JSONObject;

public class JSONUtil {

    /**
     * Like JSONObject.optString, but a missing key or a JSON null gives null instead of "" or "null".
     */
    public static String optString(JSONObject json, String key) {
        // isNull is true both for an absent key and for an explicit JSON null.
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }
}
