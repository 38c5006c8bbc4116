/*
 * Holds views for the point history list: a header row with level image, name title and total
 * points, and entry rows with title, date and points.
 */
package io.bluemoon.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

public class VH_PointHistory extends RecyclerView.ViewHolder {
    public ImageView ivPointLevel;
    public TextView tvNameTitle;
    public TextView tvTotalPoint;

    public TextView tvTitle;
    public TextView tvDate;
    public TextView tvPoint;

    public VH_PointHistory(View itemView, int viewType) {
        super(itemView);

        // -1 marks the header and 0 an entry. Each holder fills only its own three fields and
        // leaves the other three null, and any other type leaves all six null.
        if (viewType == -1) {
            ivPointLevel = (ImageView) itemView.findViewById(R.id.iv_history_current_level);
            tvNameTitle = (TextView) itemView.findViewById(R.id.tv_history_name_title);
            tvTotalPoint = (TextView) itemView.findViewById(R.id.tv_history_total_point);
        }
        else if (viewType == 0) {
            tvTitle = (TextView) itemView.findViewById(R.id.tv_history_title);
            tvDate = (TextView) itemView.findViewById(R.id.tv_history_date);
            tvPoint = (TextView) itemView.findViewById(R.id.tv_history_point);
        }
    }
}
