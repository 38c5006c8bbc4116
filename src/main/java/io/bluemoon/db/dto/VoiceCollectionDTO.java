/*
 * Holds one voice clip entry. parse builds it from JSON, deriving a display name and a search
 * string, while the Parcel methods carry only the eight fields written in writeToParcel. After a
 * Parcel round trip, artistID, ePending, hashCode, searchString and the other unwritten fields are
 * back at 0 or null. parse also leaves artistPersonalID, userID, startPoint, displaycount and
 * countryCode at 0.
 */
package io.bluemoon.db.dto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.recyclerview.IViewType;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.utils.StringUtil;

import org.json.JSONObject;

public class VoiceCollectionDTO implements Parcelable, IViewType {
	public final static String CLASS_NAME = VoiceCollectionDTO.class.getName();

	public int    voiceCollectionID;
    public int    artistID;
    public int    artistPersonalID;
    public String artistName;
    public int    userID;
    public String userName;
    public String imageLink;
    public String content;
    public String audioLink;
    public String searchString;
    public int    ePending;
    public int    startPoint;
    public int    displaycount;
    public int    countryCode;
    public String hashCode;
    public int    peopleCount;
    public int    tagPresetID;

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor; a field added here must be read at the same
		// position there.
		dest.writeInt(voiceCollectionID);
		dest.writeString(artistName);
		dest.writeString(audioLink);
		dest.writeString(imageLink);
		dest.writeString(content);
		dest.writeString(userName);
		dest.writeInt(peopleCount);
		dest.writeInt(tagPresetID);
	}

	public static final Parcelable.Creator<VoiceCollectionDTO> CREATOR = new Parcelable.Creator<VoiceCollectionDTO>() {
		public VoiceCollectionDTO createFromParcel(Parcel in) {
			return new VoiceCollectionDTO(in);
		}

		public VoiceCollectionDTO[] newArray(int size) {
			return new VoiceCollectionDTO[size];
		}
	};

	public VoiceCollectionDTO(Parcel in) {
		voiceCollectionID = in.readInt();
		artistName        = in.readString();
		audioLink         = in.readString();
		imageLink         = in.readString();
		content           = in.readString();
		userName          = in.readString();
		peopleCount       = in.readInt();
		tagPresetID       = in.readInt();
	}

	public VoiceCollectionDTO() {
	}

    /**
     * Returns null for a null jsonObj; context is used only to format the multi-artist name.
     */
    public static VoiceCollectionDTO parse(Context context, JSONObject jsonObj){
        if(jsonObj == null){
            return null;
        }

        VoiceCollectionDTO tmpDto;

        int voiceCollectionID   = jsonObj.optInt("voiceCollectionID");
        int artistID            = jsonObj.optInt("artistID");
        // Several keys differ from the field names ("epending", "voiceUploader", "peapleCount")
        // and must match the server's spelling.
        int ePending            = jsonObj.optInt("epending");
        String audioLink        = jsonObj.optString("audioLink");
        String content          = jsonObj.optString("content");
        String imageLink        = jsonObj.optString("imageLink");
        String artistName       = jsonObj.optString("artistName");
        String userName         = jsonObj.optString("voiceUploader");
        int peapleCount         = jsonObj.optInt("peapleCount");
        int tagPresetID         = jsonObj.optInt("tagPresetID");
        String hashcode       = jsonObj.optString("hashCode");

        tmpDto = new VoiceCollectionDTO();
        tmpDto.voiceCollectionID = voiceCollectionID;
        tmpDto.artistID = artistID;
        tmpDto.audioLink= audioLink;
        tmpDto.content  = content;
        tmpDto.ePending = ePending;
        tmpDto.imageLink = imageLink;
        tmpDto.hashCode = hashcode;
        // peopleCount stores the count minus one, i.e. the other artists. Example: peapleCount 3
        // gives 2, and artistName is formatted from voiceTwoMoreArtist with the artist and 2; a
        // count of 1 gives 0 and a missing key gives -1, and both keep the plain name.
        tmpDto.peopleCount   = peapleCount - 1;
        if (tmpDto.peopleCount > 0) {
            tmpDto.artistName = context.getString(R.string.voiceTwoMoreArtist, StringUtil.removeParenthesisAfter(artistName), tmpDto.peopleCount);
        } else {
            tmpDto.artistName =  StringUtil.removeParenthesisAfter(artistName);
        }

        String removeSpaceContent = StringUtil.removeWhiteSpace(content);
        // The search string is content passed through StringUtil.removeWhiteSpace followed by the
        // raw artistName, not the formatted display name.
        tmpDto.searchString = removeSpaceContent+artistName;
        tmpDto.userName     = userName;
        tmpDto.tagPresetID  = tagPresetID;
        return tmpDto;
    }

    @Override
	public String toString() {
		return "VoiceCollectionDTO [voiceCollectionID=" + voiceCollectionID + ", artistID=" + artistID + ", artistPersonalID=" + artistPersonalID
				+ ", artistName=" + artistName + ", userID=" + userID + ", userName=" + userName + ", imageLink=" + imageLink + ", content=" + content
				+ ", audioLink=" + audioLink + ", searchString=" + searchString + ", ePending=" + ePending + ", startPoint=" + startPoint
				+ ", displaycount=" + displaycount + ", countryCode=" + countryCode + ", hashCode=" + hashCode + ", peopleCount=" + peopleCount
				+ ", tagPresetID=" + tagPresetID
				+ "]";
	}
}
