package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.JSonMessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A game result card of a post ("fgame"): player profile and name, the star, score, four rank
 * lines and the images added to it.
 */
public class ContentGameBio extends Content {

    /**
     * End of the game page's default profile image path; such a profile counts as none.
     */
    public static final String PROFILE_DEFAULT_IMGSTR = "profile_default.png";

    public String profile;
    public String name;
    public String artistName;
    public String desc;
    public String kind;
    public int score;
    /**
     * readStringArray fills this array in place and needs the written length to match. Keep it at
     * four slots and never swap in an array of another size.
     */
    public String[] rank = new String[4];
    public ArrayList<String> addedImages = new ArrayList<>();

    public ContentGameBio() {
    }

    public static ContentGameBio fromJson(JSONObject json) {
        return JSonMessageUtil.fromGameBioJson(json);
    }

    @Override
    public JSONObject toJSONObject() {
        return JSonMessageUtil.toGameBioJson(this);
    }

    @Override
    public int getViewType() {
        return 1016;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so change both together.
     */
    protected ContentGameBio(Parcel in) {
        profile = in.readString();
        name = in.readString();
        artistName = in.readString();
        desc = in.readString();
        kind = in.readString();
        score = in.readInt();
        in.readStringArray(rank);
        in.readStringList(addedImages);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(profile);
        dest.writeString(name);
        dest.writeString(artistName);
        dest.writeString(desc);
        dest.writeString(kind);
        dest.writeInt(score);
        dest.writeStringArray(rank);
        dest.writeStringList(addedImages);
    }

    public static final Parcelable.Creator<ContentGameBio> CREATOR = new Parcelable.Creator<ContentGameBio>() {
        @Override
        public ContentGameBio createFromParcel(Parcel in) {
            return new ContentGameBio(in);
        }

        @Override
        public ContentGameBio[] newArray(int size) {
            return new ContentGameBio[size];
        }
    };
}
