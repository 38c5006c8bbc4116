package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.JSonMessageUtil;

import org.json.JSONObject;

/**
 * An image of a post ("fimg").
 */
public class ContentImage extends Content {

    public static final String CLASS_NAME = ContentImage.class.getName();

    public ImageInfoDTO imageInfoDTO;

    /**
     * Starts with an empty ImageInfoDTO, not null, so getFirstImage's fallback can be read without
     * checks.
     */
    public ContentImage() {
        this(new ImageInfoDTO());
    }

    public ContentImage(ImageInfoDTO imageInfoDTO) {
        this.imageInfoDTO = imageInfoDTO;
    }

    public static ContentImage fromJson(JSONObject json) {
        return new ContentImage(JSonMessageUtil.fromImageJson(json));
    }

    @Override
    public JSONObject toJSONObject() {
        return JSonMessageUtil.toImageJson(imageInfoDTO);
    }

    @Override
    public int getViewType() {
        return 1011;
    }

    protected ContentImage(Parcel in) {
        // Null when a null imageInfoDTO was written.
        imageInfoDTO = in.readParcelable(ImageInfoDTO.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageInfoDTO, flags);
    }

    public static final Parcelable.Creator<ContentImage> CREATOR = new Parcelable.Creator<ContentImage>() {
        @Override
        public ContentImage createFromParcel(Parcel in) {
            return new ContentImage(in);
        }

        @Override
        public ContentImage[] newArray(int size) {
            return new ContentImage[size];
        }
    };

    @Override
    public String toString() {
        return "ContentImage{" + imageInfoDTO + '}';
    }
}
