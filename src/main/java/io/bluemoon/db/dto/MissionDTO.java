/*
 * Holds a user's mission board: current points, all-clear state and its reward, and the list of
 * missions. Each MissionList entry carries a mission's text, icon, type, point reward, goal and
 * progress count, and is a RecyclerView item of view type 0.
 */
package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

import java.util.List;

/**
 * 미션 DTO
 */
public class MissionDTO {
    public int point;
    public boolean isAllClear;
    public boolean isRecvClearReward;
    public int allClearPoint;
    public List<MissionList> missionList;

    /**
     * Inner, non-static class, so each instance needs an enclosing MissionDTO.
     */
    public class MissionList implements IViewType {
        public String title;
        public String desc;
        public String icon;
        public int type;
        public int point;
        public int goal;
        public boolean isRecvReward;
        public boolean isComplete;
        public int count;
        public String action;
        public String url;

        @Override
        public int getViewType() {
            return 0;
        }
    }
}
