package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.JSonMessageUtil;

import org.json.JSONObject;

/**
 * Mark that a post was edited, with the time of the edit ("fedited").
 */
public class ContentEdited extends Content {

    public String time;

    public ContentEdited(String time) {
        this.time = time;
    }

    public static ContentEdited fromJson(JSONObject json) {
        return new ContentEdited(JSonMessageUtil.fromEditJson(json));
    }

    @Override
    public JSONObject toJSONObject() {
        return JSonMessageUtil.toEditJson(time);
    }

    @Override
    public int getViewType() {
        // View type of the edit mark; it must differ from the other Content kinds.
        return 1017;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // time is the only field; createFromParcel reads it back the same way.
        dest.writeString(time);
    }

    public static final Parcelable.Creator<ContentEdited> CREATOR = new Parcelable.Creator<ContentEdited>() {
        @Override
        public ContentEdited createFromParcel(Parcel in) {
            return new ContentEdited(in.readString());
        }

        @Override
        public ContentEdited[] newArray(int size) {
            return new ContentEdited[size];
        }
    };
}
