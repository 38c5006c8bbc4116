/*
 * Builds one event participant from a JSON object, where missing keys give 0 or empty strings and
 * regDate stays the server's string.
 */
package io.bluemoon.db.dto;

import org.json.JSONObject;

/**
 * A user who joined a notice event.
 */
public class EventUserDTO {

    public long userIndex;
    public String name;
    public String imgUrl;
    public String regDate;

    public static EventUserDTO parse(JSONObject json) {
        EventUserDTO dto = new EventUserDTO();
        dto.userIndex = json.optLong("userIndex");
        dto.name = json.optString("name");
        dto.imgUrl = json.optString("imgUrl");
        dto.regDate = json.optString("regDate");
        return dto;
    }
}
