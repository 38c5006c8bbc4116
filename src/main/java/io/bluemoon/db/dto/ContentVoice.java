/*
 * Holds one voice clip shared in a post: its url, the artist's name and image, the clip text, the
 * uploader, a tag preset id and an index. fromJson reads it from the post's JSON, and toJSONObject
 * hands the whole object to JSonMessageUtil.toVoiceJson. The Parcel constructor and writeToParcel
 * carry it between Android components.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.JSonMessageUtil;

import org.json.JSONObject;

/**
 * A voice clip of the voice collection shared in a post ("fvoice").
 */
public class ContentVoice extends Content {

    public String url;
    public String artistName;
    public String artistImage;
    public String voiceContent;
    public String voiceUploader;
    public int voiceTagPresetID;
    public int voiceIndex;

    public ContentVoice() {
    }

    /**
     * Missing string keys become empty strings and missing numbers 0, so a partial entry still
     * yields an object instead of failing.
     */
    public static ContentVoice fromJson(JSONObject json) {
        ContentVoice c = new ContentVoice();
        c.url = json.optString("url");
        c.artistName = json.optString("artistName");
        c.artistImage = json.optString("artistImage");
        c.voiceContent = json.optString("voiceContent");
        c.voiceUploader = json.optString("voiceUploader");
        c.voiceTagPresetID = json.optInt("voiceTagPresetID");
        c.voiceIndex = json.optInt("voiceIndex");
        return c;
    }

    @Override
    public JSONObject toJSONObject() {
        return JSonMessageUtil.toVoiceJson(this);
    }

    @Override
    public int getViewType() {
        return 1014;
    }

    /**
     * Reads five strings and then two ints, in exactly the order writeToParcel writes them. Adding
     * or reordering a field on one side only would shift every later read.
     */
    protected ContentVoice(Parcel in) {
        url = in.readString();
        artistName = in.readString();
        artistImage = in.readString();
        voiceContent = in.readString();
        voiceUploader = in.readString();
        voiceTagPresetID = in.readInt();
        voiceIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(artistName);
        dest.writeString(artistImage);
        dest.writeString(voiceContent);
        dest.writeString(voiceUploader);
        dest.writeInt(voiceTagPresetID);
        dest.writeInt(voiceIndex);
    }

    public static final Parcelable.Creator<ContentVoice> CREATOR = new Parcelable.Creator<ContentVoice>() {
        @Override
        public ContentVoice createFromParcel(Parcel in) {
            return new ContentVoice(in);
        }

        @Override
        public ContentVoice[] newArray(int size) {
            return new ContentVoice[size];
        }
    };
}
