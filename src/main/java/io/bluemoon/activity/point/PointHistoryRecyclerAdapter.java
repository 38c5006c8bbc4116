/*
 * Draws Fm_PointHistory's list: the header is the whole PointHistoryDTO, added with view type -1,
 * and each body row is one entry from its historyList. Points are shown signed, so used points
 * read negative.
 */
package io.bluemoon.activity.point;

import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.PointHistoryDTO;
import io.bluemoon.helper.PointHelper;
import io.bluemoon.viewholder.VH_PointHistory;

/**
 * The header (view type -1: level icon, name and month, total points) and one row per entry (0:
 * title, date, points earned or used).
 */
public class PointHistoryRecyclerAdapter extends RecyclerArrayAdapter<PointHistoryDTO.HistoryList> {

    private MainPopupActivity activity;

    public PointHistoryRecyclerAdapter(MainPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is an entry row; any other value, here the header's -1, uses the header layout.
        int layout = viewType == 0 ? R.layout.listitem_point_history : R.layout.listitem_point_history_header;
        return new VH_PointHistory(LayoutInflater.from(activity).inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int absolutePosition) {
        VH_PointHistory vh = (VH_PointHistory) holder;
        // The cast holds because Fm_PointHistory adds the PointHistoryDTO itself as the header
        // item.
        PointHistoryDTO dto = (PointHistoryDTO) getHeaderItem(absolutePosition);
        // The level icon is chosen from the current points measured against pointMax.
        vh.ivPointLevel.setImageResource(PointHelper.getPointLevel(activity, dto.point, dto.pointMax));
        vh.tvNameTitle.setText(activity.getString(R.string.pointHistoryTitle, dto.name, dto.month, dto.year));
        vh.tvTotalPoint.setText(activity.getString(R.string.pointTotal, dto.point));
    }

    @Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder holder, int position) {
        VH_PointHistory vh = (VH_PointHistory) holder;
        PointHistoryDTO.HistoryList dto = getItem(position);
        vh.tvTitle.setText(dto.title);
        // Uses the device's short date format, so the order of day and month follows its locale.
        vh.tvDate.setText(DateFormat.getDateFormat(activity).format(dto.registTime));
        // Type 1 marks points used and is negated: 30 points of type 1 shows "-30", of any other
        // type "+30".
        vh.tvPoint.setText(String.format("%+d", dto.type == 1 ? -dto.point : dto.point));
    }
}
