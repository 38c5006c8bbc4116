/*
 * Adds a vote count, a vote-check flag and a maxVote value to ArtistDTO. It builds them from JSON
 * in parse and carries them through a Parcel after the inherited fields.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.recyclerview.IViewType;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistVoteDTO extends ArtistDTO implements Parcelable, IViewType
{
    public int     voteCount;
    public boolean isVoteCheck;
    public double  maxVote;
    
    public ArtistVoteDTO(){}
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited fields must be written first, because ArtistVoteDTO(Parcel) calls
        // super(in) before it reads voteCount, isVoteCheck and maxVote.
        super.writeToParcel(dest, flags);
        dest.writeInt(voteCount);
        dest.writeByte((byte) (isVoteCheck ? 1 : 0));
        dest.writeDouble(maxVote);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so that a Parcel holding this class is rebuilt through ArtistVoteDTO(Parcel)
     * and not through the inherited ArtistDTO creator.
     */
    public static final Creator<ArtistVoteDTO> CREATOR = new Creator<ArtistVoteDTO>() {
        @Override
        public ArtistVoteDTO createFromParcel(Parcel in) {
            return new ArtistVoteDTO(in);
        }

        @Override
        public ArtistVoteDTO[] newArray(int size) {
            return new ArtistVoteDTO[size];
        }
    };

    protected ArtistVoteDTO(Parcel in) {
        super(in);
        voteCount   = in.readInt();
        isVoteCheck = in.readByte() != 0;
        maxVote     = in.readDouble();  
    }
    
    @Override
    public int getViewType() {
        return 34;
    }

    public static ArtistVoteDTO parse(double maxVote, JSONObject jsonObj) throws JSONException
    {
        ArtistVoteDTO dto = new ArtistVoteDTO();
        
        // artistID, imageLink and name fall back to 0 or an empty string when missing. voteCount
        // and isVoteCheck use getInt and getBoolean, which throw JSONException if the key is
        // absent or not convertible. maxVote comes from the caller, not from the JSON.
        int     artistID   = jsonObj.optInt("artistID");
        String  imageLink  =jsonObj.optString("imageLink");
        String  name       =jsonObj.optString("name");
        int    voteCount   =jsonObj.getInt("voteCount"); 
        boolean isVoteCheck=jsonObj.getBoolean("isVoteCheck");
        
        dto.artistID    = artistID;
        dto.imageLink   = imageLink;
        dto.name        = name;
        dto.voteCount   = voteCount;
        dto.isVoteCheck = isVoteCheck;
        dto.maxVote     = maxVote;
        
        return dto;
    }
    
}
