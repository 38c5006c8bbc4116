/*
 * Lists a user's posts page by page with the timeline row holders. initViews sets up the adapter
 * and a RequestBundle holding the user and the filter. onActivityCreated loads the first page, and
 * each bind near the end of the list asks for the next one. The activity's showHelper makes and
 * binds the rows, so this fragment needs a UserPageActivity.
 */
package io.bluemoon.activity.userpage;

import android.os.Bundle;
import android.support.v7.recyclerview.RecyclerArrayPreLoadAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.Fm_HomePostList;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataSelectingListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.UserPageInfoDTO;
import io.bluemoon.values.POST_FILTER;

import java.util.ArrayList;

/**
 * A user page tab of posts drawn as timeline rows: "type" 0 the user's own posts, 1 the posts the
 * user liked. Paged like the timeline, without posts of blocked users.
 */
public class Fm_PostList extends FragmentBase {
    public RecyclerView rvMain;
    public PostAdapter rvMessageAdapter;
    private RequestBundle<MessageDTO> requestBundle;
    private UserPageInfoDTO userPageInfoDTO;
    private int type;

    public Fm_PostList() {
        super(R.layout.fm_recycler);
    }

    @Override
    protected void setThrowArguments(Bundle args) {
        userPageInfoDTO = args.getParcelable(UserPageInfoDTO.NAME);
        // A missing "type" reads as 0.
        type = args.getInt("type", 0);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        rvMain = (RecyclerView) v.findViewById(R.id.recycler_view);
        rvMain.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMessageAdapter = new PostAdapter();
        rvMain.setAdapter(rvMessageAdapter);
        requestBundle = new RequestBundle<>(getActivity(), rvMain, rvMessageAdapter);
        // These keys go into requestBundle, which InitUrlHelper.getMessageList receives to build
        // the list request.
        requestBundle.put("parentNum", 0);
        requestBundle.put("target", (type == 0 ? POST_FILTER.USER_PAGE_POST : POST_FILTER.USER_PAGE_INTEREST).value);
        requestBundle.put("userID", userPageInfoDTO.userIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isReset) {
            isReset = false;
            getData();
        }
    }

    private void getData() {
        // The language is read from Fm_HomePostList's static languageCode on each call, so every
        // page uses the value current at that moment.
        RequestArrayData.get().request(InitUrlHelper.getMessageList(getRealActivity().getArtistID(), requestBundle, Fm_HomePostList.languageCode),
                requestBundle, new PostPage() {
                    @Override
                    public Object getPivot(ArrayList<MessageDTO> arrTemp, int arraySize) {
                        // The pivot is the registTime of the first post in the page just received.
                        return arrTemp.get(0).registTime;
                    }

                    @Override
                    public void onRemovedAllData() {
                        // When blocked writers account for every post in a page, the next page is
                        // requested at once, so the list does not stop on an empty page.
                        getData();
                    }
                });
    }

    /** A page of posts without those of blocked users, from the message list unless parsed otherwise. */
    public abstract static class PostPage extends RequestArrayDataSelectingListener<MessageDTO> {
        @Override
        public Object OnParseData(ArrayList<MessageDTO> arrTemp, String rawJson) {
            return ParseHelper.getMessageList(arrTemp, rawJson);
        }

        @Override
        public boolean isRemoveCondition(MessageDTO item) {
            // A post is dropped when DBHandler reports its writer's userID as denied.
            return DBHandler.getInstance().isDenyUser(item.userID);
        }
    }

    @Override
    protected UserPageActivity getRealActivity() {
        return (UserPageActivity) getActivity();
    }

    public class PostAdapter extends RecyclerArrayPreLoadAdapter<MessageDTO> {
        PostAdapter() {
            super(getActivity(), rvMain);
        }

        @Override
        public String getPreLoadLink(int position) {
            MessageDTO dto = getItem(position);
            // A position with no item gives null; otherwise the post's first content image is
            // preloaded.
            return dto == null ? null : dto.getFirstContentImageLink();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // viewType is passed through unchanged, so the activity's showHelper decides which
            // timeline row kind is created.
            return getRealActivity().showHelper.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {
            // Loads ahead. With 30 items loaded, binding position 21 or later asks for the next
            // page, as long as requestBundle allows another request.
            if (position > getItemCount() - 10 && requestBundle.isCanGetData())
                getData();
            getRealActivity().showHelper.onBindViewHolder(vh, getItem(position));
        }
    }
}
