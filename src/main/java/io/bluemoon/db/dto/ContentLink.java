/*
 * Holds a link preview's url, title, description and image url. fromJson reads it from a post's
 * JSON, and toJSONObject writes it back through JSonMessageUtil.toLinkJson. The Parcel constructor
 * reads the fields in the exact order writeToParcel writes them, so the two must change together.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.JSonMessageUtil;

import org.json.JSONObject;

/**
 * A web link preview of a post ("fmlink"). load is true while the page is still being parsed.
 */
public class ContentLink extends Content {

    public String url;
    public String title;
    public String desc;
    public String imgUrl;
    public boolean load;

    public ContentLink() {
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    /**
     * Copies only the four preview fields, so load keeps this object's own value.
     */
    public void copyFrom(ContentLink other) {
        url = other.url;
        title = other.title;
        desc = other.desc;
        imgUrl = other.imgUrl;
    }

    /**
     * A missing key becomes an empty string through optString. The image url comes from the key
     * "imageUrl", not "imgUrl".
     */
    public static ContentLink fromJson(JSONObject json) {
        ContentLink c = new ContentLink();
        c.url = json.optString("url");
        c.title = json.optString("title");
        c.desc = json.optString("desc");
        c.imgUrl = json.optString("imageUrl");
        return c;
    }

    @Override
    public JSONObject toJSONObject() {
        return JSonMessageUtil.toLinkJson(this);
    }

    @Override
    public int getViewType() {
        return 1015;
    }

    protected ContentLink(Parcel in) {
        url = in.readString();
        title = in.readString();
        desc = in.readString();
        imgUrl = in.readString();
        // load is carried as one byte, 1 for true and 0 for false.
        load = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(imgUrl);
        dest.writeByte((byte) (load ? 1 : 0));
    }

    public static final Parcelable.Creator<ContentLink> CREATOR = new Parcelable.Creator<ContentLink>() {
        @Override
        public ContentLink createFromParcel(Parcel in) {
            return new ContentLink(in);
        }

        @Override
        public ContentLink[] newArray(int size) {
            return new ContentLink[size];
        }
    };
}
