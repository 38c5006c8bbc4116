/*
 * Holds a post's text, its style and the users mentioned in it. fromContentTextJson reads only
 * text and style, and fromJson adds the "mentions" array on top of it. toJSONObject starts from
 * JSonMessageUtil.toTextJson and adds the mentions when there are any. The Parcel constructor and
 * writeToParcel carry text, style, a mention count and then each mention's id and name, in one
 * fixed order.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.JSonMessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text of a post. "ftext" holds the text and its style; "fmtext" adds the users mentioned in it
 * (id and name, shown in the text as "@name").
 */
public class ContentMentionedText extends Content {

    /**
     * The Parcel constructor is the only place that assigns this without setText, and it reads
     * back a value that writeToParcel took from this same field.
     */
    private String text;
    public int style;
    public ArrayList<Mention> mentions = new ArrayList<>();

    public static class Mention {
        public long userID;
        public String name;

        public Mention(long userID, String name) {
            this.userID = userID;
            this.name = name;
        }
    }

    public ContentMentionedText() {
        this("");
    }

    /**
     * A null text is kept as "", so getText never returns null.
     */
    public ContentMentionedText(String text) {
        setText(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * Mentions stay empty here. A missing "text" gives "", and a missing "style" gives 0.
     */
    public static ContentMentionedText fromContentTextJson(JSONObject json) {
        ContentMentionedText c = new ContentMentionedText(json.optString("text"));
        c.style = json.optInt("style");
        return c;
    }

    /**
     * A missing or non-array "mentions" leaves the list empty, and entries that are not objects
     * are skipped. An entry without "userID" gets id 0, and one without "name" gets an empty name.
     */
    public static ContentMentionedText fromJson(JSONObject json) {
        ContentMentionedText c = fromContentTextJson(json);
        JSONArray arr = json.optJSONArray("mentions");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject m = arr.optJSONObject(i);
                if (m != null)
                    c.mentions.add(new Mention(m.optLong("userID"), m.optString("name")));
            }
        }
        return c;
    }

    /**
     * Plain text is written as "ftext"; text with mentions as "fmtext".
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject json = JSonMessageUtil.toTextJson(text, style);
        // With no mentions the JSON from toTextJson is returned as it came, and a null from it is
        // passed through. Otherwise "type" is overwritten with "fmtext".
        if (json != null && !mentions.isEmpty()) {
            try {
                JSONArray arr = new JSONArray();
                for (Mention m : mentions)
                    arr.put(new JSONObject().put("userID", m.userID).put("name", m.name));
                json.put("type", "fmtext").put("mentions", arr);
            } catch (JSONException e) {
                // A failed put drops the whole object, so the caller gets null rather than a
                // half-built fmtext.
                json = null;
            }
        }
        return json;
    }

    @Override
    public int getViewType() {
        return 1010;
    }

    protected ContentMentionedText(Parcel in) {
        text = in.readString();
        style = in.readInt();
        // The count comes first so the loop knows how many pairs follow. For example, two mentions
        // are read as the count 2, then long, string, long, string.
        int n = in.readInt();
        for (int i = 0; i < n; i++)
            mentions.add(new Mention(in.readLong(), in.readString()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(style);
        dest.writeInt(mentions.size());
        for (Mention m : mentions) {
            dest.writeLong(m.userID);
            dest.writeString(m.name);
        }
    }

    public static final Parcelable.Creator<ContentMentionedText> CREATOR = new Parcelable.Creator<ContentMentionedText>() {
        @Override
        public ContentMentionedText createFromParcel(Parcel in) {
            return new ContentMentionedText(in);
        }

        @Override
        public ContentMentionedText[] newArray(int size) {
            return new ContentMentionedText[size];
        }
    };

    @Override
    public String toString() {
        return "ContentMentionedText{text='" + text + "', mentions=" + mentions.size() + '}';
    }
}
