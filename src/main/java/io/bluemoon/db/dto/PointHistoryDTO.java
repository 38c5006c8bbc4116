/*
 * Holds a user's point summary for one year and month, with the list of point entries. Each
 * HistoryList entry records a time, title, description, amount and whether the points were earned
 * or used, and is a RecyclerView item of view type 0.
 */
package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

import java.util.List;

public class PointHistoryDTO {
    public int point;
    public int pointMax;
    public String name;
    public int year;
    public int month;
    public List<HistoryList> historyList;

    public class HistoryList implements IViewType {
        public long registTime;
        public String title;
        public String desc;
        public int point;
        public int type; // 구분 (0:획득, 1:사용)

        @Override
        public int getViewType() {
            return 0;
        }
    }
}
