/*
 * Describes one scrap item, built from a post (MessageDTO), from an artist image (ArtistImageDTO),
 * from server JSON by parse, or from a Parcel. parse returns null instead of throwing. The Parcel
 * form stores itemType by its ordinal, so the order of ItemType is part of the parcel format.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A post or an artist image kept in a scrap collection, with the image and text shown for it.
 */
public class ScrapItemDTO implements Parcelable {

    public enum ItemType {
        MESSAGE, IMAGE
    }

    public long scrapItemID;
    public ItemType itemType;
    public long targetID;
    public String imgUrl;
    public String text;

    /**
     * scrapItemID stays 0 here, since only parse and the Parcel constructor set it. The image is
     * the post's first content image and the text is its first text.
     */
    public ScrapItemDTO(MessageDTO messageDTO) {
        itemType = ItemType.MESSAGE;
        targetID = messageDTO.messageID;
        imgUrl = messageDTO.getFirstContentImageLink();
        text = messageDTO.getFirstText();
    }

    /**
     * text stays null for an image item.
     */
    public ScrapItemDTO(ArtistImageDTO artistImageDTO) {
        itemType = ItemType.IMAGE;
        targetID = artistImageDTO.imageIndex;
        imgUrl = artistImageDTO.url;
    }

    private ScrapItemDTO() {
    }

    /**
     * Returns null when an entry lacks its id or has an unknown item type.
     */
    public static ScrapItemDTO parse(JSONObject json) {
        try {
            ScrapItemDTO dto = new ScrapItemDTO();
            dto.scrapItemID = json.getLong("scrapItemID");
            // valueOf is case-sensitive, so "MESSAGE" parses but "message" throws and parse
            // returns null. getLong throws in the same way when "scrapItemID" is missing.
            dto.itemType = ItemType.valueOf(json.getString("itemType"));
            dto.targetID = json.optLong("targetID");
            dto.imgUrl = json.optString("imgUrl");
            dto.text = json.optString("text");
            return dto;
        } catch (Exception e) {
            return null;
        }
    }

    protected ScrapItemDTO(Parcel in) {
        scrapItemID = in.readLong();
        // The ordinal from writeToParcel is mapped back through values(); reordering ItemType
        // changes what a stored ordinal means, for example 0 read as IMAGE.
        itemType = ItemType.values()[in.readInt()];
        targetID = in.readLong();
        imgUrl = in.readString();
        text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(scrapItemID);
        dest.writeInt(itemType.ordinal());
        dest.writeLong(targetID);
        dest.writeString(imgUrl);
        dest.writeString(text);
    }

    public static final Parcelable.Creator<ScrapItemDTO> CREATOR = new Parcelable.Creator<ScrapItemDTO>() {
        @Override
        public ScrapItemDTO createFromParcel(Parcel in) {
            return new ScrapItemDTO(in);
        }

        @Override
        public ScrapItemDTO[] newArray(int size) {
            return new ScrapItemDTO[size];
        }
    };
}
