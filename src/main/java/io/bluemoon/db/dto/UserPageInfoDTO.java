/*
 * Holds the data shown on a user's page and passes it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order.
 * updateUserPageInfoFromJson refreshes the counts, follow status, bio and background image of an
 * existing instance, leaving artistID, userIndex, name and imgUrl unchanged.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.L;
import io.bluemoon.utils.StringUtil;

import org.json.JSONObject;

public class UserPageInfoDTO implements Parcelable {
    public final static String NAME = UserPageInfoDTO.class.getName();

    public int artistID;
    public long userIndex;
    public String name;
    public String imgUrl;
    public String bgImgUrl;
    public int followerCount;
    public int followingCount;
    public int postCount;
    public int interestPostCount;
    public int followStatus;
    public int collectionCount;
    public String bio;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly, since fields are read back by position.
        dest.writeInt(artistID);
        dest.writeLong(userIndex);
        dest.writeString(name);
        dest.writeString(imgUrl);
        dest.writeString(bgImgUrl);
        dest.writeInt(followerCount);
        dest.writeInt(followingCount);
        dest.writeInt(postCount);
        dest.writeInt(interestPostCount);
        dest.writeInt(followStatus);
        dest.writeInt(collectionCount);
        dest.writeString(bio);

    }

    public static final Creator<UserPageInfoDTO> CREATOR = new Creator<UserPageInfoDTO>() {
        public UserPageInfoDTO createFromParcel(Parcel in) {
            return new UserPageInfoDTO(in);
        }

        public UserPageInfoDTO[] newArray(int size) {
            return new UserPageInfoDTO[size];
        }
    };

    protected UserPageInfoDTO(Parcel in) {
        artistID           = in.readInt();
        userIndex          = in.readLong();
        name               = in.readString();
        imgUrl             = in.readString();
        bgImgUrl           = in.readString();
        followerCount      = in.readInt();
        followingCount     = in.readInt();
        postCount          = in.readInt();
        interestPostCount  = in.readInt();
        followStatus       = in.readInt();
        collectionCount    = in.readInt();
        bio                = in.readString();
    }

    public UserPageInfoDTO() {
    }

    /**
     * If jsonStr is not valid JSON, the constructor throws before any assignment, so the error is
     * logged and every field keeps its old value. A missing key resets a count to 0 and bio to "".
     */
    public void updateUserPageInfoFromJson(String jsonStr) {
        try {
            JSONObject obj     = new JSONObject(jsonStr);
            followerCount      = obj.optInt("followerCount");
            followingCount     = obj.optInt("followingCount");
            postCount          = obj.optInt("postCount");
            interestPostCount  = obj.optInt("interestPostCount");
            collectionCount    = obj.optInt("collectionCount");
            followStatus       = obj.optInt("followStatus");
            bio                = obj.optString("bio");
            // The JSON key is bgImageUrl, unlike the field name bgImgUrl.
            String bgImageUrl  = obj.optString("bgImageUrl");
            // An empty value is stored as null, so callers can test bgImgUrl against null alone.
            if (!StringUtil.isEmpty(bgImageUrl)) {
                bgImgUrl = bgImageUrl;
            } else {
                bgImgUrl = null;
            }
        } catch (Exception e) {
            L.p(e.toString());
        }
    }
}
