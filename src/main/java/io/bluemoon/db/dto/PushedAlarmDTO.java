/*
 * One received push alert about a board comment or a schedule, with artist, sender name and image,
 * message text, time, and read and delete-check flags. It is shown as a RecyclerView item of view
 * type 31.
 */
package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

public class PushedAlarmDTO implements IViewType {

    @Override
    public String toString() {
        return "PushedAlarmDTO [targetIndex=" + targetIndex + ", artistID="
                + artistID + ", artistName=" + artistName + ", userImgUrl="
                + userImgUrl + ", userName=" + userName + ", message="
                + message + ", registerTime=" + registerTime + ", category="
                + category + ", isRead=" + isRead + ", isDeleteCheck="
                + isDeleteCheck + "]";
    }

    public long contentID;
    public long targetIndex;
    public int artistID;
    public String artistName;
    public String userImgUrl;
    public String userName;
    public String message;
    public String registerTime;
    /**
     * Picks between BoardComment and Schedule alerts; stays null until assigned.
     */
    public PushedAlarmCategory category;
    public boolean isRead;
    public boolean isDeleteCheck;

    @Override
    public int getViewType() {
        return 31;
    }

    // 게시글 댓글 := BoardComment , 일정 := Schedule
    public enum PushedAlarmCategory {
        BoardComment, Schedule
    }

}
