/*
 * Wraps a schedule page shared in a post. fromJson takes the page index through
 * JSonMessageUtil.fromScheduleJson, and toJSONObject writes it back with toScheduleJson. When
 * scheduleDTO is set, its pageIndex wins over the stored pageID, both in getPageID and in the
 * JSON.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.JSonMessageUtil;

import org.json.JSONObject;

/**
 * A schedule page shared in a post ("fspage"). Only the page index is stored; a post written from
 * a schedule carries the whole scheduleDTO, whose pageIndex is then the page.
 */
public class ContentSchedule extends Content {

    private int pageID;
    public ScheduleDTO scheduleDTO;

    public ContentSchedule() {
    }

    /**
     * For example, pageID 5 with a scheduleDTO whose pageIndex is 9 gives 9; with scheduleDTO null
     * it gives 5.
     */
    public int getPageID() {
        return scheduleDTO != null ? scheduleDTO.pageIndex : pageID;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    public static ContentSchedule fromJson(JSONObject json) {
        ContentSchedule c = new ContentSchedule();
        c.setPageID(JSonMessageUtil.fromScheduleJson(json));
        return c;
    }

    @Override
    public JSONObject toJSONObject() {
        return JSonMessageUtil.toScheduleJson(getPageID());
    }

    @Override
    public int getViewType() {
        return 1013;
    }

    /**
     * Reads pageID and then scheduleDTO, in the order writeToParcel writes them; a null
     * scheduleDTO comes back as null.
     */
    protected ContentSchedule(Parcel in) {
        pageID = in.readInt();
        scheduleDTO = in.readParcelable(ScheduleDTO.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageID);
        dest.writeParcelable(scheduleDTO, flags);
    }

    public static final Parcelable.Creator<ContentSchedule> CREATOR = new Parcelable.Creator<ContentSchedule>() {
        @Override
        public ContentSchedule createFromParcel(Parcel in) {
            return new ContentSchedule(in);
        }

        @Override
        public ContentSchedule[] newArray(int size) {
            return new ContentSchedule[size];
        }
    };
}
