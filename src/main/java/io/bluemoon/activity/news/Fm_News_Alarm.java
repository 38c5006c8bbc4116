package io.bluemoon.activity.news;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.schedule.ScheduleActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.PushedAlarmDTO;

import java.util.ArrayList;

/**
 * Comments on posts and schedule alarms that came by push; a tap opens the post or the schedule.
 */
public class Fm_News_Alarm extends Fm_NewsBase<PushedAlarmDTO> implements View.OnClickListener {

    private RecyclerArrayAdapter<PushedAlarmDTO> newsAdapter;

    @Override
    protected RecyclerArrayAdapter<PushedAlarmDTO> getAdapter() {
        if (newsAdapter == null) {
            newsAdapter = new RecyclerArrayAdapter<PushedAlarmDTO>() {
                @Override
                public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                    return NewsActivity.newRow(parent, Fm_News_Alarm.this);
                }

                @Override
                public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {
                    PushedAlarmDTO dto = getItem(position);
                    NewsActivity.bindRow(vh, dto.userImgUrl, dto.userName, dto.message, dto.registerTime, !dto.isRead);
                }
            };
        }
        return newsAdapter;
    }

    @Override
    public void onClick(View v) {
        int pos = listView.getChildAdapterPosition(v);
        if (pos < 0) {
            return;
        }
        PushedAlarmDTO dto = adapter.getItem(pos);
        DBHandler.getInstance().updatePushedAlarmFlag(true, dto.targetIndex, dto.category);
        dto.isRead = true;
        adapter.notifyItemChanged(pos);
        if (dto.category == PushedAlarmDTO.PushedAlarmCategory.Schedule) {
            ScheduleActivity.viewScheduleDetail(getRealActivity(), dto.targetIndex);
        } else {
            MessageDTO messageDTO = DBHandler.getInstance().getBoardMessage(dto.targetIndex);
            if (messageDTO != null) {
                Bundle extras = new Bundle();
                extras.putInt("extraRun", 1);
                extras.putParcelable("parentMessage", messageDTO);
                EachStarActivity.startActivity(getRealActivity(), getRealActivity().getFandomInfoBaseDTO(), extras);
            }
        }
    }

    @Override
    protected ArrayList<PushedAlarmDTO> getUnReadItems(int startPos) {
        return DBHandler.getInstance().getUnReadPushedAlarmList(startPos);
    }

    @Override
    protected ArrayList<PushedAlarmDTO> getReadItems(int startPos) {
        return DBHandler.getInstance().getReadPushedAlarmList(startPos);
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        };
    }

    /**
     * A post or schedule already listed as unread is not listed again as read.
     */
    @Override
    protected ArrayList<PushedAlarmDTO> filter(ArrayList<PushedAlarmDTO> lastArray, ArrayList<PushedAlarmDTO> arrayList) {
        ArrayList<PushedAlarmDTO> ret = new ArrayList<>();
        for (PushedAlarmDTO dto : arrayList) {
            boolean isListed = false;
            for (PushedAlarmDTO last : lastArray) {
                isListed |= last.targetIndex == dto.targetIndex && last.category == dto.category;
            }
            if (!isListed) {
                ret.add(dto);
            }
        }
        return ret;
    }
}
