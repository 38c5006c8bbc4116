/*
 * Shows a user's followers or followings as a two-tab list. Each tab's entries are fetched over
 * the network, and the list's contents are replaced when the reply arrives. setThrowArguments
 * stores the viewed user's ID. initViews then builds the list and the two tab buttons and selects
 * the current tab, and that selection sends the first request through getSetFollowList.
 * changeFollowStatus updates or inserts a row. When the viewed user is the signed-in user, it also
 * adjusts the host activity's following count and the tab titles.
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
import io.bluemoon.common.network.ResultListModel;
import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.common.network.SimpleCallback;
import io.bluemoon.common.network.api.FandomService;
import io.bluemoon.db.dto.FollowDTO;
import io.bluemoon.helper.AnimationHelper;
import io.bluemoon.utils.DialogUtil;

import retrofit2.Call;

public class Fm_FollowList extends FragmentWithAllowBackPressed {

    AdapFollowList adapter;
    public RecyclerView rv;
    ProgressBar progress;
    View btnFollower;
    View btnFollowing;

    /**
     * Passed as the count on every request, so no paging is done here.
     */
    private final int DISPLAY_COUNT_FOR_FOLLOWLIST = Integer.MAX_VALUE;
    /**
     * 0 selects the follower tab and 1 the following tab; the list opens on the following tab.
     */
    public int currentTab = 1;
    /**
     * Stays -1 when the "userID" argument is absent, and getSetFollowList then sends no request.
     */
    long userID = 0;

    public Fm_FollowList() {
        super(R.layout.fm_followlist);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setThrowArguments(Bundle args) {
        super.setThrowArguments(args);

        this.userID = args.getLong("userID", -1);
    }


    /**
     * A type of 0 requests followers and 1 requests followings; any other type, or a userID of -1,
     * sends nothing. The progress bar is shown before the request and hidden again in both
     * onSuccess and onFailure.
     */
    public void getSetFollowList(final int type) {
        AnimationHelper.getInstance(getRealActivity()).showVisibilityScaleAnimation(progress, 48, View.VISIBLE);
        SimpleCallback<ResultListModel<FollowDTO>> callback = new SimpleCallback<ResultListModel<FollowDTO>>() {
            @Override
            public void onSuccess(ResultListModel<FollowDTO> resultListModel) {

                AnimationHelper.getInstance(getRealActivity()).showVisibilityScaleAnimation(progress, 48, View.GONE);

                // clear followed by addAll replaces the whole list rather than appending, so
                // reselecting a tab reloads it from scratch.
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(resultListModel.resultList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResultListModel<FollowDTO>> call, Throwable t) {
                AnimationHelper.getInstance(getRealActivity()).showVisibilityScaleAnimation(progress, 48, View.GONE);
            }
        };


        // The signed-in user's index is sent with every request alongside the viewed user's ID.
        long myUserID = MainUserCtrl.getInstance().userInfo.userIndex;

        if (userID != -1) {
            if (type == 0) {
                RetrofitUtil.create(FandomService.UserPageInterface.class)
                        .getFollowerList(userID, DISPLAY_COUNT_FOR_FOLLOWLIST, myUserID).enqueue(callback);
            } else if (type == 1) {
                RetrofitUtil.create(FandomService.UserPageInterface.class)
                        .getFollowingList(userID, DISPLAY_COUNT_FOR_FOLLOWLIST, myUserID).enqueue(callback);
            }
        }
    }


    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        // Each row click maps the clicked row view back to its adapter position and item. A user
        // page opens only when the item has a nonzero userID and a non-null image and name.
        adapter = new AdapFollowList(getRealActivity(), this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = rv.getChildAdapterPosition(v);
                FollowDTO dto = ((AdapFollowList) rv.getAdapter()).getItem(position);

                if (dto != null)
                    if (dto.userID != 0 && dto.userImg != null && dto.userName != null) {
                        UserPageActivity.startUserPage(getRealActivity(), dto.userID, dto.userImg, dto.userName, false, getRealActivity().getFandomInfoBaseDTO().artistID);
                    }
            }
        });
        rv = (RecyclerView) v.findViewById(R.id.rv_follow_list);
        rv.setLayoutManager(new LinearLayoutManager(getRealActivity()));
        rv.setAdapter(adapter);

        progress = (ProgressBar) v.findViewById(R.id.progress);
        btnFollower = v.findViewById(R.id.btn_followlist_follower);
        btnFollowing = v.findViewById(R.id.btn_followlist_following);
        btnFollower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        btnFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        // selectTab sends the first request, so progress and both buttons must already be assigned
        // above. updateTabTitle reads its counts from the activity's userPageInfoDTO.
        selectTab(currentTab);
        updateTabTitle();
    }


    @Override
    public boolean allowBackPressed() {
        return true;
    }

    @Override
    protected UserPageActivity getRealActivity() {
        return (UserPageActivity) context;
    }

    /**
     * Scans the adapter body for the first entry with dto's userID, copies dto's followStatus onto
     * it and redraws it. For example, if userID 7 is not in the list, dto is inserted at position
     * 0 when addFlag is true, and the list is left unchanged when it is false.
     */
    public void changeFollowStatus(AdapFollowList adap, FollowDTO dto, boolean addFlag) {
        boolean isChanged = false;

        for (int i = 0; i < adap.getBodyCount(); i++) {
            FollowDTO anotherDto = adap.arrBody.get(i);
            if (dto.userID == anotherDto.userID) {
                anotherDto.followStatus = dto.followStatus;
                adap.notifyItemChanged(anotherDto);

                isChanged = true;
                break;
            }
        }

        if (!isChanged && addFlag)
            adap.add(0, dto);

        // The following count is adjusted only when MainUserCtrl.isMe accepts the viewed user's
        // ID.
        if (MainUserCtrl.getInstance().isMe(userID)) {
            updateFollowing(FollowDTO.FOLLOW_STATUS.fromValue(dto.followStatus));
        }
    }

    /**
     * A null status is reported with an error toast, and the counts and titles stay unchanged.
     * FOLLOW adds one to followingCount and UNFOLLOW subtracts one, each followed by resetCount on
     * the activity. Any other status leaves the count alone but still refreshes the titles.
     */
    private void updateFollowing(FollowDTO.FOLLOW_STATUS follow_status) {
        if (follow_status == null) {
            DialogUtil.getInstance().showToast(context, R.string.unKnownErr);
        } else {
            if (follow_status == FollowDTO.FOLLOW_STATUS.FOLLOW) {
                getRealActivity().userPageInfoDTO.followingCount++;
                getRealActivity().resetCount();
            } else if (follow_status == FollowDTO.FOLLOW_STATUS.UNFOLLOW) {
                getRealActivity().userPageInfoDTO.followingCount--;
                getRealActivity().resetCount();
            }

            updateTabTitle();
        }
    }

    /**
     * Each button shows its label with the count in parentheses; for example, 12 followers gives
     * the follower label followed by "(12)".
     */
    private void updateTabTitle() {
        int following = getRealActivity().userPageInfoDTO.followingCount;
        int follower = getRealActivity().userPageInfoDTO.followerCount;
        ((TextView) btnFollower).setText(String.format("%s(%d)", context.getResources().getString(R.string.follower), follower));
        ((TextView) btnFollowing).setText(String.format("%s(%d)", context.getResources().getString(R.string.following), following));
    }


    /**
     * Reloads the follower list only when the follower tab is not the current one; while tab 1 is
     * shown, this call does nothing.
     */
    public void updateList() {
        if (this.currentTab != 1) {
            getSetFollowList(0);
        }
    }

    /**
     * Clears both selections before marking one, so at most one button appears selected.
     * currentTab is stored even for types other than 0 and 1.
     */
    private void selectTab(int type) {
        currentTab = type;
        btnFollower.setSelected(false);
        btnFollowing.setSelected(false);
        if (type == 0) {
            btnFollower.setSelected(true);
            getSetFollowList(0);
        } else if (type == 1) {
            btnFollowing.setSelected(true);
            getSetFollowList(1);
        }

    }
}
