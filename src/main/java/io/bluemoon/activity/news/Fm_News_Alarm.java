/*
 * Supplies the alarm tab's data to Fm_NewsList. Unread and read pages come from DBHandler's
 * pushed-alarm lists, and rows are drawn through NewsActivity.bindRow. A tap marks the alarm read
 * in the database and on the object before opening its target. The alarm's category decides
 * whether targetIndex names a schedule or a board message.
 */
package io.bluemoon.activity.news;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.schedule.ScheduleActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.PushedAlarmDTO;

import java.util.ArrayList;

/**
 * Comments on posts and schedule alarms that came by push; a tap opens the post or the schedule.
 */
public class Fm_News_Alarm extends Fm_NewsList<PushedAlarmDTO> {

    @Override
    protected void bindRow(RecyclerView.ViewHolder vh, PushedAlarmDTO dto) {
        // The row is bold while isRead is false; open() clears that before Fm_NewsList redraws the
        // row.
        NewsActivity.bindRow(vh, dto.userImgUrl, dto.userName, dto.message, dto.registerTime, !dto.isRead);
    }

    @Override
    protected void open(PushedAlarmDTO dto) {
        // Both the stored flag and the in-memory flag are set, so the row redrawn right after the
        // tap shows as read without a reload.
        DBHandler.getInstance().updatePushedAlarmFlag(true, dto.targetIndex, dto.category);
        dto.isRead = true;
        if (dto.category == PushedAlarmDTO.PushedAlarmCategory.Schedule) {
            ScheduleActivity.viewScheduleDetail(getRealActivity(), dto.targetIndex);
        } else {
            // The post is looked up locally; if it is not found, nothing opens, but the alarm
            // stays marked read.
            MessageDTO messageDTO = DBHandler.getInstance().getBoardMessage(dto.targetIndex);
            if (messageDTO != null) {
                Bundle extras = new Bundle();
                // These extras tell EachStarActivity which post to open.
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

    /**
     * A post or schedule already listed as unread is not listed again as read.
     */
    @Override
    protected boolean isSame(PushedAlarmDTO last, PushedAlarmDTO dto) {
        // Both fields must match, since the same targetIndex can belong to a schedule in one
        // category and a post in another.
        return last.targetIndex == dto.targetIndex && last.category == dto.category;
    }
}
