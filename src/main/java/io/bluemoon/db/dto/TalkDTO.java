/*
 * Holds one talk board post and moves it between three forms. getInstance builds it from a server
 * JSON object, and the Parcel constructor with writeToParcel carries it between Android
 * components. getShareString and getThumbnail read from the inherited content list. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them, so a field added to
 * one needs the same place in the other. The category travels as its constant name in JSON but as
 * its ordinal in a parcel.
 */
package io.bluemoon.db.dto;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.utils.JSonMessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A talk board post: title, category, optional anonymity, heat and reply count, with the body in
 * contents. registTime is GMT in the "yyyy-MM-dd HH:mm:ss.S" form.
 */
public class TalkDTO extends ContentBaseDTO implements Parcelable {

    public static final String NAME = TalkDTO.class.getName();

    public long talkID;
    public long userID;
    public int artistID;
    public String title;
    public String registTime;
    public boolean anonymous;
    public int heat;
    public int replyCount;
    /**
     * Starts as FREE, so a post from the no-argument constructor, or from JSON with a missing or
     * unknown category, still has a label to show.
     */
    public TalkCategory talkCategory = TalkCategory.FREE;

    /**
     * Each category carries the string resource id of its label. Its ordinal is the int written to
     * a parcel, so reordering or inserting constants changes what those ints mean.
     */
    public enum TalkCategory {
        FREE(R.string.talkCategoryFree),
        QUESTION(R.string.talkCategoryQuestion),
        INFO(R.string.talkCategoryInfo);

        private final int titleID;

        TalkCategory(int titleID) {
            this.titleID = titleID;
        }

        public int getTitleID() {
            return titleID;
        }
    }

    public TalkDTO() {
    }

    /**
     * Missing keys give 0, false or ""; an unknown category stays FREE.
     */
    public static TalkDTO getInstance(JSONObject json) {
        TalkDTO dto = new TalkDTO();
        dto.talkID = json.optLong("talkID");
        dto.userID = json.optLong("userID");
        dto.artistID = json.optInt("artistID");
        dto.title = json.optString("title");
        dto.registTime = json.optString("registTime");
        dto.anonymous = json.optBoolean("anonymous");
        dto.heat = json.optInt("heat");
        dto.replyCount = json.optInt("replyCount");
        try {
            // valueOf needs the exact constant name, such as "QUESTION". A missing key gives "",
            // and that, like "question", throws, leaving FREE in place.
            dto.talkCategory = TalkCategory.valueOf(json.optString("talkCategory"));
        } catch (IllegalArgumentException ignored) {
        }
        // The body comes as one string under "content" and is handed to JSonMessageUtil to fill
        // the inherited contents.
        JSonMessageUtil.parseContentsFromJson(dto, json.optString("content"));
        return dto;
    }

    public String getThumbnail() {
        return getFirstContentImageLink();
    }

    /**
     * The first text of the talk, led by its category in brackets when withCategory is set.
     */
    public String getShareString(Activity activity, boolean withCategory) {
        String text = getFirstText();
        // With withCategory set and category QUESTION, the result is "[", the QUESTION label, "] "
        // and then the first text. The activity is used only to resolve that label.
        return withCategory ? "[" + activity.getString(talkCategory.getTitleID()) + "] " + text : text;
    }

    protected TalkDTO(Parcel in) {
        talkID = in.readLong();
        userID = in.readLong();
        artistID = in.readInt();
        title = in.readString();
        registTime = in.readString();
        // One byte, nonzero for true, matching the 1 or 0 that writeToParcel writes.
        anonymous = in.readByte() != 0;
        heat = in.readInt();
        replyCount = in.readInt();
        // Turns the ordinal written by writeToParcel back into a constant. An int outside values()
        // would throw ArrayIndexOutOfBoundsException.
        talkCategory = TalkCategory.values()[in.readInt()];
        // readList adds into an existing list, so the list is created first. Content's class
        // loader lets its elements be rebuilt.
        contents = new ArrayList<>();
        in.readList(contents, Content.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(talkID);
        dest.writeLong(userID);
        dest.writeInt(artistID);
        dest.writeString(title);
        dest.writeString(registTime);
        dest.writeByte((byte) (anonymous ? 1 : 0));
        dest.writeInt(heat);
        dest.writeInt(replyCount);
        dest.writeInt(talkCategory.ordinal());
        // Written last to match the constructor, which reads the list last.
        dest.writeList(getContents());
    }

    /**
     * Android looks up CREATOR by name to rebuild TalkDTO objects and arrays from a parcel.
     */
    public static final Parcelable.Creator<TalkDTO> CREATOR = new Parcelable.Creator<TalkDTO>() {
        @Override
        public TalkDTO createFromParcel(Parcel in) {
            return new TalkDTO(in);
        }

        @Override
        public TalkDTO[] newArray(int size) {
            return new TalkDTO[size];
        }
    };

    @Override
    public String toString() {
        return "TalkDTO{talkID=" + talkID + ", userID=" + userID + ", artistID=" + artistID
                + ", title='" + title + "', talkCategory=" + talkCategory + '}';
    }
}
