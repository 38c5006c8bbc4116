/*
 * Holds an artist's profile (ids, names, image link and descriptive text fields) plus position and
 * isSelected, and can be passed between Android components as a Parcel. writeToParcel and the
 * protected Parcel constructor handle the same eighteen fields in the same order. ArtistVoteDTO
 * relies on that order by appending its own fields after them.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistDTO implements Parcelable
{
    public static final String NAME = ArtistDTO.class.getName();
    
    public int     artistID          ;   // 아티스트 아이디
    public int     artistPersonalID  ;
    public String  artistInfoURL     ;   // 해당 아티스트 URL
    public String  name              ;   // 이름
    public String  keyword_ko        ;   // 한글 이름
    public int     tagPresetID       ;   // 해당하는 아티스트의 프리셋 
    public String  imageLink         ;   // 이미지 링크
    public String  activityInfo      ;   // 활동정보
    public String  groupName         ;   // 그룹명
    public String  birthDay          ;   // 생일
    public String  starTimeText      ;   // 별자리 
    public String  bodyInfo          ;   // 신체정보
    public String  debutInfo         ;   // 데뷔
    
    /**
     * Both are parceled like the profile fields, so position and isSelected survive a trip through
     * a Parcel.
     */
    public int     position          ;
    public boolean isSelected        ;
    
    public int     ePending          ;
    /**
     * isGroup is an int, not a boolean, and travels through the Parcel as a full int.
     */
    public int     isGroup           ;
    public String  languageCode      ;
    

    @Override
    public String toString() {
        return "ArtistDTO [artistID=" + artistID + ", artistPersonalID=" + artistPersonalID + ", artistInfoURL=" + artistInfoURL
                + ", name=" + name + ", keyword_ko=" + keyword_ko + ", tagPresetID=" + tagPresetID + ", imageLink=" + imageLink
                + ", activityInfo=" + activityInfo + ", groupName=" + groupName + ", birthDay=" + birthDay + ", starTimeText="
                + starTimeText + ", bodyInfo=" + bodyInfo + ", debutInfo=" + debutInfo + ", position=" + position + ", isSelected="
                + isSelected + ", ePending=" + ePending + ", isGroup=" + isGroup + ", languageCode=" + languageCode + "]";
    }
    
    public ArtistDTO(){}
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here is the wire format: ints and strings, one byte for isSelected, then two
        // ints and a string. ArtistDTO(Parcel) must read it back identically, and ArtistVoteDTO
        // writes its extra fields right after the last one.
        dest.writeInt(artistID);
        dest.writeInt(artistPersonalID);
        dest.writeString(artistInfoURL);
        dest.writeString(name);
        dest.writeString(keyword_ko);
        dest.writeInt(tagPresetID);
        dest.writeString(imageLink);
        dest.writeString(activityInfo);
        dest.writeString(groupName);
        dest.writeString(birthDay);
        dest.writeString(starTimeText);
        dest.writeString(bodyInfo);
        dest.writeString(debutInfo);
        dest.writeInt(position);
        // isSelected becomes byte 1 for true and 0 for false. The reader treats any non-zero byte
        // as true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(ePending);
        dest.writeInt(isGroup);
        dest.writeString(languageCode);
    }
    
    public static final Creator<ArtistDTO> CREATOR = new Creator<ArtistDTO>() {
        @Override
        public ArtistDTO createFromParcel(Parcel in) {
            return new ArtistDTO(in);
        }

        @Override
        public ArtistDTO[] newArray(int size) {
            return new ArtistDTO[size];
        }
    };

    /**
     * This constructor is protected so that ArtistVoteDTO can read these fields first through
     * super(in) and then continue with its own from the same Parcel.
     */
    protected ArtistDTO(Parcel in) {
        artistID = in.readInt();
        artistPersonalID = in.readInt();
        artistInfoURL = in.readString();
        name = in.readString();
        keyword_ko = in.readString();
        tagPresetID = in.readInt();
        imageLink = in.readString();
        activityInfo = in.readString();
        groupName = in.readString();
        birthDay = in.readString();
        starTimeText = in.readString();
        bodyInfo = in.readString();
        debutInfo = in.readString();
        position = in.readInt();
        isSelected = in.readByte() != 0;
        ePending = in.readInt();
        isGroup  = in.readInt();
        languageCode = in.readString();
    }

}
