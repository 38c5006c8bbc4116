/*
 * Keeps a post's video as its link and derives the thumbnail url and a fixed 480x360 size from it
 * each time the link is set. JSON goes through JSonMessageUtil.fromYoutubeJson and toYoutubeJson.
 * Only the link is parcelled, and the rest is rebuilt when it is read.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.YoutubeUtil;

import org.json.JSONObject;

/**
 * A video of a post ("fytube"), kept as its video id; the thumbnail is the 480x360 one.
 */
public class ContentYoutube extends Content {

    private String youtubeLink;
    public String thumLink;
    public int width;
    public int height;

    public ContentYoutube() {
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }

    /**
     * Both fromJson and the Parcel constructor set the link through here, so thumLink, width and
     * height always match it. The hqdefault thumbnail is taken as 480 by 360.
     */
    public void setYoutubeLink(String youtubeLink) {
        this.youtubeLink = youtubeLink;
        thumLink = YoutubeUtil.getYoutubeThumLink(youtubeLink, YoutubeUtil.YoutubeQuality.hqdefault);
        width = 480;
        height = 360;
    }

    public static ContentYoutube fromJson(JSONObject json) {
        ContentYoutube c = new ContentYoutube();
        c.setYoutubeLink(JSonMessageUtil.fromYoutubeJson(json));
        return c;
    }

    @Override
    public JSONObject toJSONObject() {
        return JSonMessageUtil.toYoutubeJson(youtubeLink);
    }

    @Override
    public int getViewType() {
        return 1012;
    }

    /**
     * The parcel holds only the link; setYoutubeLink rebuilds the thumbnail and the size instead
     * of reading them.
     */
    protected ContentYoutube(Parcel in) {
        setYoutubeLink(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(youtubeLink);
    }

    public static final Parcelable.Creator<ContentYoutube> CREATOR = new Parcelable.Creator<ContentYoutube>() {
        @Override
        public ContentYoutube createFromParcel(Parcel in) {
            return new ContentYoutube(in);
        }

        @Override
        public ContentYoutube[] newArray(int size) {
            return new ContentYoutube[size];
        }
    };
}
