package io.bluemoon.db.dto;

import org.json.JSONObject;

/**
 * A hashtag found by search, with the number of posts carrying it.
 */
public class HashTagDTO {

    public int hashTagID;
    public String hashTag;
    public int postCount;

    public HashTagDTO() {
    }

    /**
     * Fills dto from json; a null json leaves it as it was.
     */
    public static void parse(JSONObject json, HashTagDTO dto) {
        if (json == null)
            return;
        // Missing keys reset the fields to 0 or an empty string. A reused dto therefore keeps none
        // of its earlier values.
        dto.hashTagID = json.optInt("hashTagID");
        dto.hashTag = json.optString("hashTag");
        dto.postCount = json.optInt("postCount");
    }
}
