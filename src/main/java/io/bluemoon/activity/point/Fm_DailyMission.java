/*
 * Shows the daily mission list in a RecyclerView as a header row, one row per mission and a footer
 * row, with the all-clear reward state kept in the adapter. The list is fetched each time the
 * fragment becomes visible to the user and again after each successful mission completion call.
 * setMissionComplete is public so the adapter can report a claimed reward through this fragment.
 */
package io.bluemoon.activity.point;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.ResultDataModel;
import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.common.network.SimpleCallback;
import io.bluemoon.common.network.api.FandomService;
import io.bluemoon.db.dto.MissionDTO;
import io.bluemoon.utils.CommonUtil;

public class Fm_DailyMission extends FragmentBase {

    public Fm_DailyMission() {
        super(R.layout.fm_recycler);
    }

    MissionRecyclerAdapter adapter;

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        // Row clicks go to an empty listener; this fragment reacts only through
        // setMissionComplete.
        adapter = new MissionRecyclerAdapter(getRealActivity(), this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Row 0 gets no spacing, the last row gets 8dp above it, and every other row gets
                // 1dp below. With five rows, rows 1 to 3 get 1dp at the bottom and row 4 gets 8dp
                // at the top.
                int position = parent.getChildAdapterPosition(view);
                if(position != 0) {
                    if(position == state.getItemCount()-1)
                        outRect.top = (int) CommonUtil.dp2px(getContext(), 8);
                    else
                        outRect.bottom = (int) CommonUtil.dp2px(getContext(), 1);
                }
            }
        });
        rv.setAdapter(adapter);
    }

    private void getMissionList() {
        RetrofitUtil.create(FandomService.PointInterface.class).getMissionList().enqueue(new SimpleCallback<ResultDataModel<MissionDTO>>() {
            @Override
            public void onSuccess(ResultDataModel<MissionDTO> mission) {
                // Only code 0 rebuilds the list: the adapter is cleared, a header is added with
                // -1, then each mission, then a footer with 1, and finally the all-clear state.
                if(mission.code == 0) {
                    adapter.clear(true);
                    adapter.addHeaderItem(-1, null);
                    for (MissionDTO.MissionList dto : mission.data.missionList) {
                        adapter.add(dto);
                    }
                    adapter.addFooterItem(1, null);

                    adapter.setAllClearActivate(mission.data.isAllClear, mission.data.allClearPoint);
                    // The received-reward flag is only ever set to true here, never reset to
                    // false.
                    if(mission.data.isRecvClearReward)
                        adapter.setRecvClearReward(true);

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setMissionComplete(final int type, final int position) {
        RetrofitUtil.create(FandomService.PointInterface.class).missionComplete(type).enqueue(new SimpleCallback<ResultDataModel>() {
            @Override
            public void onSuccess(ResultDataModel resultDataModel) {
                if(resultDataModel.code == 0) {
                    // Type 6 shows a toast instead of marking a row, so position is used only for
                    // other types.
                    if(type != 6) {
                        adapter.getItem(position).isRecvReward = true;
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getRealActivity(), "모든 미션 클리어해서 보상을 받았다!", Toast.LENGTH_SHORT).show();
                    }

                    // After any successful completion the whole list is fetched again, so the rows
                    // match the server's state.
                    getMissionList();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list is fetched every time the fragment becomes visible to the user, not in
        // initViews.
        if (isVisibleToUser)
            getMissionList();
    }

    @Override
    protected MainPopupActivity getRealActivity() {
        return (MainPopupActivity) getActivity();
    }
}
