/*
 * Draws the daily missions for Fm_DailyMission. A mission row shows one of two buttons: a done
 * marker once the reward has been received, or an action button otherwise. Reward claims go back
 * to fm.setMissionComplete with the mission's type and row position. The footer's state comes from
 * setAllClearActivate and setRecvClearReward, which the caller sets before the list is redrawn.
 */
package io.bluemoon.activity.point;

import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.webview.WebViewActivity;
import io.bluemoon.db.dto.MissionDTO;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.viewholder.VH_Mission;

/**
 * A header (view type -1), one row per mission (0) and the all-clear footer (1). A finished mission
 * claims its reward; an unfinished one opens its page, or else runs the given listener.
 */
public class MissionRecyclerAdapter extends RecyclerArrayAdapter<MissionDTO.MissionList> {

    private MainPopupActivity activity;
    private Fm_DailyMission fm;
    private View.OnClickListener listener;
    /**
     * These three fields only feed the footer; clear() resets the two flags but keeps
     * allClearPoint.
     */
    private boolean isAllClear;
    private int allClearPoint;
    private boolean isRecvClearReward;

    public MissionRecyclerAdapter(MainPopupActivity activity, Fm_DailyMission fm, View.OnClickListener listener) {
        this.activity = activity;
        this.fm = fm;
        this.listener = listener;
    }

    public void setAllClearActivate(boolean isAllClear, int allClearPoint) {
        this.isAllClear = isAllClear;
        this.allClearPoint = allClearPoint;
    }

    public void setRecvClearReward(boolean isRecvClearReward) {
        this.isRecvClearReward = isRecvClearReward;
    }

    @Override
    public void clear(boolean clearHeaderFooter) {
        super.clear(clearHeaderFooter);
        isAllClear = false;
        isRecvClearReward = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a mission row, 1 the all-clear footer, and any other value, -1 among them, the
        // header.
        int layout = viewType == 0 ? R.layout.listitem_mission : viewType == 1 ? R.layout.listitem_mission_all_clear : R.layout.listitem_mission_header;
        return new VH_Mission(LayoutInflater.from(activity).inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VH_Mission vh = (VH_Mission) holder;
        final MissionDTO.MissionList dto = getItem(position);
        GlideHelper.display(activity, dto.icon, vh.ivIcon);
        // Formats the title with the mission name and its progress, count of goal.
        vh.tvTitle.setText(activity.getString(R.string.missionTitle, dto.title, dto.count, dto.goal));
        // The two buttons are exclusive: after the reward has been received, only the done marker
        // shows.
        vh.btnMissionDone.setVisibility(dto.isRecvReward ? View.VISIBLE : View.GONE);
        vh.btnMissionDo.setVisibility(dto.isRecvReward ? View.GONE : View.VISIBLE);
        // A completed mission whose reward is still unclaimed gets a claim button that shows the
        // reward's points.
        if (dto.isComplete) {
            vh.btnMissionDo.setText(activity.getString(R.string.missionReward, dto.point));
            vh.btnMissionDo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fm.setMissionComplete(dto.type, position);
                }
            });
        } else {
            vh.btnMissionDo.setText(R.string.missionDo);
            vh.btnMissionDo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unfinished mission without a URL falls back to the listener given by the
                    // fragment.
                    if (StringUtil.isEmpty(dto.url)) {
                        listener.onClick(v);
                    } else {
                        WebViewActivity.startActivity(activity, dto.title, dto.url, false);
                    }
                }
            });
        }
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VH_Mission vh = (VH_Mission) holder;
        // Enabled only when every mission is cleared and the all-clear reward has not been
        // received yet.
        vh.btnMissionClear.setEnabled(isAllClear && !isRecvClearReward);
        vh.btnMissionClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The all-clear claim passes 6 as its mission type to the same method the rows
                // use.
                fm.setMissionComplete(6, position);
            }
        });
        ((TextView) vh.btnMissionClear).setText(activity.getString(R.string.missionAllClear, allClearPoint));
    }
}
