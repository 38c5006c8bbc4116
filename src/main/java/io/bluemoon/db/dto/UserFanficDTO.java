/*
 * Holds a user's profile text and image plus four FanficDTO lists, split into write and subsc
 * lists, each with a Run and an End variant, for display in a list that asks for a view type.
 */
package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

import java.util.List;

public class UserFanficDTO implements IViewType {

    @Override
    public int getViewType() {
        return 0;
    }

    public String userName;
    public String userImage;
    public boolean isStar;
    public String userIntro;

    public List<FanficDTO> writeListRun;
    public List<FanficDTO> writeListEnd;
    public List<FanficDTO> subscListRun;
    public List<FanficDTO> subscListEnd;

    @Override
    public String toString() {
        return "UserFanficDTO{" +
                "userName='" + userName + '\'' +
                ", userImage='" + userImage + '\'' +
                ", isStar=" + isStar +
                ", userIntro='" + userIntro + '\'' +
                ", writeListRun=" + writeListRun +
                ", writeListEnd=" + writeListEnd +
                ", subscListRun=" + subscListRun +
                ", subscListEnd=" + subscListEnd +
                '}';
    }
}
