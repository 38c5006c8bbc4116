/*
 * Holds the views for mission list rows, looked up once per holder according to the view type.
 */
package io.bluemoon.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

public class VH_Mission extends RecyclerView.ViewHolder {
    public TextView tvTitle;
    public ImageView ivIcon;
    public TextView btnMissionDo;
    public View btnMissionDone;
    public View btnMissionClear;

    public VH_Mission(View itemView, int viewType) {
        super(itemView);

        // Type 0 is a mission row with icon, title and the do and done buttons. Type 1 is the
        // all-clear row with only btnMissionClear. Fields belonging to the other type stay null.
        if (viewType == 0) {
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_mission_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_mission_title);
            btnMissionDo = (TextView) itemView.findViewById(R.id.btn_mission_do);
            btnMissionDone = itemView.findViewById(R.id.btn_mission_done);
        }
        else if (viewType == 1) {
            btnMissionClear = itemView.findViewById(R.id.btn_mission_all_clear);
        }
    }
}
