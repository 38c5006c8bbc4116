/*
 * Carries a schedule answer's id, its raw content JSON and its parsed content list between
 * components as a Parcelable. The list is written with writeList and read back with Content's
 * class loader, so each element comes back as the Content subtype it was written as.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An answer to a schedule question; content is its raw content JSON, parsed into contents.
 */
public class ScheduleAnswerDTO extends ContentBaseDTO implements Parcelable {

    public long aID;
    public String content;

    public ScheduleAnswerDTO() {
    }

    protected ScheduleAnswerDTO(Parcel in) {
        aID = in.readLong();
        content = in.readString();
        // readList appends into the list it is given, so contents gets a fresh empty list first.
        contents = new ArrayList<>();
        in.readList(contents, Content.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(aID);
        dest.writeString(content);
        dest.writeList(getContents());
    }

    public static final Parcelable.Creator<ScheduleAnswerDTO> CREATOR = new Parcelable.Creator<ScheduleAnswerDTO>() {
        @Override
        public ScheduleAnswerDTO createFromParcel(Parcel in) {
            return new ScheduleAnswerDTO(in);
        }

        @Override
        public ScheduleAnswerDTO[] newArray(int size) {
            return new ScheduleAnswerDTO[size];
        }
    };
}
