package io.bluemoon.db.dto;

import org.json.JSONObject;

/**
 * One place in a star time's ranking: the user and when their post came in.
 */
public class StarTimeResultDTO {

    public int rank;
    public long userID;
    public String userName;
    public String userImg;
    public String registTime;

    /**
     * A null json gives null rather than an empty result; missing keys give 0 or an empty string.
     */
    public static StarTimeResultDTO fromJson(JSONObject json) {
        if (json == null)
            return null;
        StarTimeResultDTO dto = new StarTimeResultDTO();
        dto.rank = json.optInt("rank");
        dto.userID = json.optLong("userID");
        dto.userName = json.optString("userName");
        dto.userImg = json.optString("userImg");
        dto.registTime = json.optString("registTime");
        return dto;
    }
}
