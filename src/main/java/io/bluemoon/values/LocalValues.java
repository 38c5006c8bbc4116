/*
 * Holds per-language string values in a shared, writable static map, alongside client ID and code
 * constants that are all null.
 */
package io.bluemoon.values;

import java.util.HashMap;
import java.util.Map;

public class LocalValues {
    public static final Map<String, Object> mpValueBundle = new HashMap<>();

    static {
        // Each key ends in a two-letter language code (ko, ja, zh, en), and each value is a
        // pipe-separated list of alternatives.
        mpValueBundle.put("SEARCH_YOUTUBE_TARGET_ko", "갓세븐|GOT7");
        mpValueBundle.put("SEARCH_YOUTUBE_TARGET_ja", "갓세븐|GOT7|ゴットセブン");
        mpValueBundle.put("SEARCH_YOUTUBE_TARGET_zh", "갓세븐|GOT7");
        mpValueBundle.put("SEARCH_YOUTUBE_TARGET_en", "갓세븐|GOT7");
    }

    public static final String VALUEPOTION_CLIENT_ID = null;
    public static final String VALUEPOTION_SECRET = null;

    public static final String APLUS_SECTION_CODE = null;
    public static final String REALCLICK_CLIENT_ID = null;
    public static final String APLUS_MEDIA_CODE = null;
}
