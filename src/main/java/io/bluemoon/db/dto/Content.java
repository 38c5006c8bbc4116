package io.bluemoon.db.dto;

import android.os.Parcelable;
import android.support.v7.recyclerview.IViewType;

import org.json.JSONObject;

/**
 * One item of a post body. Each kind is stored in the content JSON array under its own "type"
 * tag (see JSonMessageUtil.toContent) and shows in the post detail list under its own view type.
 */
public abstract class Content implements Parcelable, IViewType {

    /**
     * Returns null when the item cannot be written; JSonMessageUtil.toJson then drops it.
     */
    public abstract JSONObject toJSONObject();

    /**
     * Shared by every item kind; 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
