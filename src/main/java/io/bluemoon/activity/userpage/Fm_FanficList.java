/*
 * A fragment showing a user's fanfics under two tabs: subscribed fanfics and fanfics the user
 * wrote. setThrowArguments reads the user id and works out whether it is the signed-in user.
 * onActivityCreated starts a Retrofit request, and on success the fragment stores the result,
 * labels the tab buttons with counts and picks the first tab. selectTab rebuilds the adapter each
 * time from the stored result. Tab buttons do nothing until the request has succeeded.
 */
package io.bluemoon.activity.userpage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.common.network.SimpleCallback;
import io.bluemoon.common.network.api.FandomService;
import io.bluemoon.db.dto.FanficDTO;
import io.bluemoon.db.dto.UserFanficDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;

import retrofit2.Call;

public class Fm_FanficList extends FragmentWithAllowBackPressed {

    /**
     * Kept as a field so the row click handler can map a clicked view to its adapter position.
     */
    public RecyclerView rv;

    View btnSubscribe;
    View btnMyFanfic;
    View containerTab;
    ProgressBar progress;
    AdapFanficList adapter;
    /**
     * Stays null until the fetch succeeds; the tab buttons and selectTab check it before doing
     * anything.
     */
    UserFanficDTO dto;

    /**
     * Stays 0 unless arguments arrive; setThrowArguments uses -1 when the key is missing.
     */
    long userID = 0;

    boolean isMe = true;

    public Fm_FanficList() {
        super(R.layout.fm_fanficlist);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The fetch starts only while the fragment is attached to an activity.
        if (getActivity() == null || isAdded() == false) {
            return;
        } else {
            getFanficList();
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        // Only fanfic rows carry this listener, so the position always maps to a fanfic; an id of
        // 42, for example, opens ".../fanfic/42" in the external browser.
        adapter = new AdapFanficList(getRealActivity(), this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position2 = rv.getChildAdapterPosition(v);
                FanficDTO dto = ((AdapFanficList)rv.getAdapter()).getItem(position2);
                String url = "http://fandom.example/fanfic/" + dto.id;
                CommonUtil.startExternalWebBrowser(getRealActivity(), url);
            }
        });

        rv = (RecyclerView) v.findViewById(R.id.rv_fanfic_list);
        rv.setLayoutManager(new LinearLayoutManager(getRealActivity()));
        rv.setAdapter(adapter);


        btnSubscribe = v.findViewById(R.id.btn_fanficlist_subscribe);
        btnMyFanfic = v.findViewById(R.id.btn_fanficlist_my);
        containerTab = v.findViewById(R.id.container_tab);
        // The tab bar stays hidden until the load finishes and is then shown only on the user's
        // own page.
        containerTab.setVisibility(View.GONE);

        progress = (ProgressBar) v.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        btnSubscribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 어댑터 존재여부 및 팬픽 데이터 로드 여부 체크
                
                if (adapter == null || dto == null) {
                    return;
                } else {
                    selectTab(0);
                }
            }
        });
        btnMyFanfic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 어댑터 존재여부 및 팬픽 데이터 로드 여부 체크
                
                if (adapter == null || dto == null) {
                    return;
                } else {
                    selectTab(1);
                }
            }
        });
    }

    @Override
    protected void setThrowArguments(Bundle args) {
        super.setThrowArguments(args);

        userID = args.getLong("userID", -1);
        // Decides whether the tab bar appears and which tab opens first.
        isMe = MainUserCtrl.getInstance().isMe(userID);
    }

    private void getFanficList() {
        RetrofitUtil.create(FandomService.UserPageInterface.class).getUserFanfic(userID)
                .enqueue(new SimpleCallback<UserFanficDTO>() {
                    @Override
                    public void onSuccess(UserFanficDTO userFanficDTO) {
                        dto = userFanficDTO;

                        ((TextView) btnSubscribe).setText(String.format("%s(%d)",
                                context.getResources().getString(R.string.fanfic_subscribe),
                                dto.subscListRun.size() + dto.subscListEnd.size()));

                        ((TextView) btnMyFanfic).setText(String.format("%s(%d)",
                                context.getResources().getString(R.string.fanfic_write),
                                dto.writeListRun.size() + dto.writeListEnd.size()));

                        if (isMe) {
                            containerTab.setVisibility(View.VISIBLE);
                        }
                        progress.setVisibility(View.GONE);

                        // Other users' pages open straight onto the written tab (1), with no tab
                        // bar to switch.
                        selectTab(isMe ? 0 : 1);
                    }

                    @Override
                    public void onFailure(Call<UserFanficDTO> call, Throwable t) {
                        // On failure dto stays null, so the tab buttons remain inert.
                        progress.setIndeterminate(false);
                        progress.setVisibility(View.GONE);
                        DialogUtil.getInstance().showToast(context, "팬픽 목록을 가져올 수 없습니다.");
                    }
                });
    }



    private void selectTab(int type) {

        // Guards against a detached fragment or data that has not loaded yet.
        if (getActivity() == null || isAdded() == false || adapter == null || dto == null)
            return;

        btnSubscribe.setSelected(false);
        btnMyFanfic.setSelected(false);

        // Both buttons are cleared, the list is emptied, and then one button is reselected as the
        // list is rebuilt.
        adapter.clear(true);
        FanficDTO header1 = new FanficDTO();
        header1.title = context.getResources().getString(R.string.fanfic_inwrite);
        FanficDTO header2 = new FanficDTO();
        header2.title = context.getResources().getString(R.string.fanfic_write_complete);

        // Rows are laid out as header, running items, header, finished items; for example 2
        // running and 1 finished give 5 rows, with -1 and 0 matching the adapter's view types.
        if (type == 0) {
            btnSubscribe.setSelected(true);
            adapter.addHeaderItem(-1, header1);
            for (FanficDTO data : dto.subscListRun) {
                adapter.addHeaderItem(0, data);
            }
            adapter.addHeaderItem(-1, header2);
            for (FanficDTO data : dto.subscListEnd) {
                adapter.addHeaderItem(0, data);
            }
        } else if (type == 1) {
            btnMyFanfic.setSelected(true);
            adapter.addHeaderItem(-1, header1);
            for (FanficDTO data : dto.writeListRun) {
                adapter.addHeaderItem(0, data);
            }
            adapter.addHeaderItem(-1, header2);
            for (FanficDTO data : dto.writeListEnd) {
                adapter.addHeaderItem(0, data);
            }
        }

        // A single refresh runs after all rows have been added.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean allowBackPressed() {
        return true;
    }

    @Override
    protected UserPageActivity getRealActivity() {
        // The fragment must be hosted by UserPageActivity, or this cast throws.
        return (UserPageActivity) context;
    }
}
