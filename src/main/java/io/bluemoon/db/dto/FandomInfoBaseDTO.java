/*
 * Holds a small artist entry, an id, a name and three flags, and carries it between Android
 * components as a Parcel.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class FandomInfoBaseDTO implements Parcelable {
    
    public static final String CLASS_NAME = FandomInfoBaseDTO.class.getName();
    
    
    public int artistID;
    public String name;
    public boolean isMan;
    public boolean isGroup;
    public boolean isFavorite;
    
    public FandomInfoBaseDTO() {
        super();
    }
    
    /**
     * Sets only the id, name and isMan. isGroup and isFavorite stay false until they are assigned.
     */
    public FandomInfoBaseDTO(int artistID, String name, boolean isMan) {
        super();
        this.artistID = artistID;
        this.name = name;
        this.isMan = isMan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each of the three booleans becomes one byte, 1 or 0, after the int and the string. The
        // Parcel constructor reads them back in the same order, so reordering isMan, isGroup and
        // isFavorite on one side alone would swap their values.
        dest.writeInt(artistID);
        dest.writeString(name);
        dest.writeByte((byte)(isMan?1:0));
        dest.writeByte((byte)(isGroup?1:0));
        dest.writeByte((byte)(isFavorite?1:0));
    }
    
    public static final Creator<FandomInfoBaseDTO> CREATOR = new Creator<FandomInfoBaseDTO>() {
        @Override
        public FandomInfoBaseDTO createFromParcel(Parcel in) {
            return new FandomInfoBaseDTO(in);
        }

        @Override
        public FandomInfoBaseDTO[] newArray(int size) {
            return new FandomInfoBaseDTO[size];
        }
    };
    
    /**
     * Any non-zero byte counts as true.
     */
    protected FandomInfoBaseDTO(Parcel in) {
        artistID   = in.readInt();
        name       = in.readString();
        isMan      = in.readByte() != 0;
        isGroup    = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "FandomInfoBaseDTO [artistID=" + artistID + ", name=" + name + ", isMan=" + isMan + ", isGroup=" + isGroup
                + ", isFavorite=" + isFavorite + "]";
    }
    
}
