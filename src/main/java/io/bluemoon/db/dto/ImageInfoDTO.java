/*
 * Carries an image's index, url, animated flag, dominant colour, size and tag between Android
 * components as a Parcelable. The Parcel constructor feeds its first six reads straight into the
 * full constructor, in the order writeToParcel writes them. It then reads tag, which that
 * constructor does not take.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An uploaded or chosen image: server index, url, whether it is animated (hasFrame), dominant
 * colour as a hex string, size, and the uploaded file's name as tag.
 */
public class ImageInfoDTO implements Parcelable {

    public static final String NAME = ImageInfoDTO.class.getName();

    public int imageIndex;
    public String url;
    public boolean hasFrame;
    public String dominateColor_HexStr;
    public int width;
    public int height;
    public String tag;

    public ImageInfoDTO() {
    }

    public ImageInfoDTO(int imageIndex, String url, boolean hasFrame, String dominantColor, int width, int height) {
        this.imageIndex = imageIndex;
        this.url = url;
        this.hasFrame = hasFrame;
        this.dominateColor_HexStr = dominantColor;
        this.width = width;
        this.height = height;
    }

    protected ImageInfoDTO(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in writeToParcel's order:
        // int, string, byte, string, int, int.
        this(in.readInt(), in.readString(), in.readByte() != 0, in.readString(), in.readInt(), in.readInt());
        // tag is written last, so it must be read only after the constructor call has used up the
        // other six values.
        tag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageIndex);
        dest.writeString(url);
        dest.writeByte((byte) (hasFrame ? 1 : 0));
        dest.writeString(dominateColor_HexStr);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(tag);
    }

    public static final Parcelable.Creator<ImageInfoDTO> CREATOR = new Parcelable.Creator<ImageInfoDTO>() {
        @Override
        public ImageInfoDTO createFromParcel(Parcel in) {
            return new ImageInfoDTO(in);
        }

        @Override
        public ImageInfoDTO[] newArray(int size) {
            return new ImageInfoDTO[size];
        }
    };

    @Override
    public String toString() {
        // The colour and tag are left out of this text.
        return "ImageInfoDTO{imageIndex=" + imageIndex + ", url='" + url + "', hasFrame=" + hasFrame
                + ", width=" + width + ", height=" + height + '}';
    }
}
