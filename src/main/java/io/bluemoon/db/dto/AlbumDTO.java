/*
 * Holds one album's identifiers, title, artist, cover image link and release date, plus a
 * position, and lets the whole record travel between Android components as a Parcel. writeToParcel
 * and the Parcel constructor used by CREATOR must handle the fields in the same order and with the
 * same types, because a Parcel carries no field names.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumDTO implements Parcelable
{
    public static final String NAME = AlbumDTO.class.getName();
    
    
    public int         artistID;
    public String      albumID         ;
    public String      albumType       ;
    public String      albumTitleSong  ;
    public String      imageLink       ;
    public String      albumName       ;
    public String      albumArtist     ;
    public String      albumReleaseDate;
    
    public int         position;
    
    public AlbumDTO(){}
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is artistID, then seven strings, then position. A new field needs its
        // write and its matching read in AlbumDTO(Parcel) at the same place, or every later field
        // shifts.
        dest.writeInt(artistID);
        dest.writeString(albumID);
        dest.writeString(albumType);
        dest.writeString(albumTitleSong);
        dest.writeString(imageLink);
        dest.writeString(albumName);
        dest.writeString(albumArtist);
        dest.writeString(albumReleaseDate);
        dest.writeInt(position);
    }
    
    public static final Creator<AlbumDTO> CREATOR = new Creator<AlbumDTO>() {
        @Override
        public AlbumDTO createFromParcel(Parcel in) {
            return new AlbumDTO(in);
        }

        @Override
        public AlbumDTO[] newArray(int size) {
            return new AlbumDTO[size];
        }
    };

    /**
     * Reads back exactly the sequence writeToParcel produced, and a string written as null reads
     * back as null.
     */
    protected AlbumDTO(Parcel in) {
        artistID = in.readInt();
        albumID = in.readString();
        albumType = in.readString();
        albumTitleSong = in.readString();
        imageLink = in.readString();
        albumName = in.readString();
        albumArtist = in.readString();
        albumReleaseDate = in.readString();
        position= in.readInt();
    }
    
    @Override
    public String toString() {
        return "AlbumDTO [artistID=" + artistID + ", albumID=" + albumID + ", albumType=" + albumType + ", albumTitleSong="
                + albumTitleSong + ", imageLink=" + imageLink + ", albumName=" + albumName + ", albumArtist=" + albumArtist
                + ", albumReleaseDate=" + albumReleaseDate + "]";
    }

}
