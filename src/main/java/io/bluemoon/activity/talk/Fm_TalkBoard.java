/*
 * Shows talks in a RecyclerView whose paging state lives in a RequestBundle. Pages come through
 * RequestArrayData with a listener that parses the JSON, drops talks whose writer is blocked in
 * the local database and asks for the next page if a whole page was dropped. resetTalkList
 * restarts paging from the first page. It runs on pull to refresh, on return from a covering
 * screen through Fm_TalkBase, and on creation when another screen has set isReset. Binding rows
 * near the end fetches the next page.
 */
package io.bluemoon.activity.talk;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.write.AddTalkActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataSelectingListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.db.dto.UserInfoDTO;

import java.util.ArrayList;

/**
 * The talk board: the fandom's talks newest first, paged, without those of blocked users. A tap
 * opens the talk; the write button opens AddTalkActivity. The list is read again when the board
 * comes back from another screen that may have changed it (a write or edit screen, a deletion in
 * the talk).
 */
public class Fm_TalkBoard extends Fm_TalkBase {
    /**
     * The signed-in user, to tell one's own talks from others'.
     */
    public UserInfoDTO userInfo;
    /**
     * Created in initViews with the recycler view and adapter, so each loaded page is added to
     * that adapter.
     */
    private RequestBundle<TalkDTO> requestBundle;
    private TalkAdapter adapter;
    private SwipeRefreshLayout swipeLayout;

    public Fm_TalkBoard() {
        super(R.layout.fm_talk_board);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        userInfo = MainUserCtrl.getInstance().userInfo;
        RecyclerView rvTalk = (RecyclerView) v.findViewById(R.id.rvTalk);
        rvTalk.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TalkAdapter();
        rvTalk.setAdapter(adapter);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeLayout.setOnRefreshListener(this);
        v.findViewById(R.id.butWrite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTalkActivity.startActivityForResult(getRealActivity());
            }
        });
        requestBundle = new RequestBundle<>(getActivity(), rvTalk, adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRealActivity().setTitle(R.string.talk);
        // Fm_TalkDetail sets isReset before going back, so the board starts again from the first
        // page.
        if (isReset) {
            isReset = false;
            resetTalkList();
        }
    }

    @Override
    public void onRefresh() {
        resetTalkList();
    }

    public void resetTalkList() {
        // The signed-in user is read again so a sign-in change since the last load shows in the
        // rows.
        userInfo = MainUserCtrl.getInstance().userInfo;
        requestBundle.reset(false, false);
        // Set together with the reset so the first page after it replaces the current rows instead
        // of being added below them.
        requestBundle.isClearAdapter_BeforeAddAllList_Once = true;
        getData();
    }

    private void getData() {
        RequestArrayData.get().request(InitUrlHelper.getTalkList(getRealActivity().getArtistID(), requestBundle), requestBundle,
                new RequestArrayDataSelectingListener<TalkDTO>() {
                    @Override
                    public Object OnParseData(ArrayList<TalkDTO> arrTemp, String rawJson) {
                        return ParseHelper.getTalkList(arrTemp, rawJson);
                    }

                    @Override
                    public boolean isRemoveCondition(TalkDTO item) {
                        // Each talk's writer is checked against the local block list through
                        // DBHandler.
                        return DBHandler.getInstance().isDenyUser(item.userID);
                    }

                    @Override
                    public void onRemovedAllData() {
                        // When every talk on a page was dropped, the next page is requested at
                        // once, so the list does not stay empty while more talks remain.
                        getData();
                    }

                    @Override
                    public void OnThreadEnd(RequestBundle<TalkDTO> requestBundle, int requestResult) {
                        // Stops the pull-to-refresh spinner whatever requestResult is.
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity) getActivity();
    }

    private class TalkAdapter extends RecyclerArrayAdapter<TalkDTO> {
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new VH_Talk(VH_Talk.getView(LayoutInflater.from(getActivity()), parent));
        }

        @Override
        public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {
            // Binding any of the last four positions asks for the next page if the bundle allows
            // another request. e.g. with getItemCount() 40, positions 36 to 39 qualify.
            if (position > getItemCount() - 5 && requestBundle.isCanGetData())
                getData();
            ((VH_Talk) vh).setDTO(getRealActivity(), Fm_TalkBoard.this, getItem(position));
        }
    }
}
