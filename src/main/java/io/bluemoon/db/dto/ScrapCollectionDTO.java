package io.bluemoon.db.dto;

import org.json.JSONObject;

/**
 * A user's scrap collection: its name, item count and cover image.
 */
public class ScrapCollectionDTO {

    public long collectionID;
    public String name;
    public int itemCount;
    public String imgUrl;

    /**
     * Returns null when an entry lacks its id.
     */
    public static ScrapCollectionDTO parse(JSONObject json) {
        try {
            ScrapCollectionDTO dto = new ScrapCollectionDTO();
            // getLong throws when collectionID is missing or not a number, and the catch turns
            // that into null, as it does for a null json. The other keys fall back to 0 or "".
            dto.collectionID = json.getLong("collectionID");
            dto.name = json.optString("name");
            dto.itemCount = json.optInt("itemCount");
            dto.imgUrl = json.optString("imgUrl");
            return dto;
        } catch (Exception e) {
            return null;
        }
    }
}
