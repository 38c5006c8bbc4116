/*
 * Shows the points history in a RecyclerView backed by PointHistoryRecyclerAdapter. Nothing loads
 * in initViews; the history is fetched again each time the tab becomes visible to the user. A
 * successful response replaces the whole list: one header holding the summary, then the entries.
 */
package io.bluemoon.activity.point;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.ResultDataModel;
import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.common.network.SimpleCallback;
import io.bluemoon.common.network.api.FandomService;
import io.bluemoon.db.dto.PointHistoryDTO;

/**
 * This month's points earned and used, under a header with the level and the total.
 */
public class Fm_PointHistory extends FragmentBase {

    public Fm_PointHistory() {
        super(R.layout.fm_recycler);
    }

    PointHistoryRecyclerAdapter adapter;

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        // The adapter needs MainPopupActivity, which getRealActivity casts to.
        adapter = new PointHistoryRecyclerAdapter(getRealActivity());
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
    }

    private void getPointHistory() {
        // The request is asynchronous; onSuccess fills the adapter later.
        RetrofitUtil.create(FandomService.PointInterface.class).getPointHistory().enqueue(new SimpleCallback<ResultDataModel<PointHistoryDTO>>() {
            @Override
            public void onSuccess(ResultDataModel<PointHistoryDTO> history) {
                // Only code 0 updates the list; any other code leaves what is shown as it was.
                if (history.code == 0) {
                    // clear(true) removes the old header too, so repeated loads still end with
                    // exactly one header; view type -1 selects the header layout in the adapter.
                    adapter.clear(true);
                    adapter.addHeaderItem(-1, history.data);
                    adapter.addAll(history.data.historyList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on each switch to this tab, so the history is fetched anew each time.
        if (isVisibleToUser)
            getPointHistory();
    }

    @Override
    protected MainPopupActivity getRealActivity() {
        return (MainPopupActivity) getActivity();
    }
}
