/*
 * Lists the posts for one hashtag in a RecyclerView and pages them through a RequestBundle.
 * initViews builds the adapter, the swipe layout and requestBundle, in that order, because
 * requestBundle needs the adapter. onActivityCreated fetches the first page once, when the base
 * marks the fragment as reset. A pull-to-refresh calls reload, which resets the paging state
 * before fetching again. Every request ends by stopping the spinner. HashTagActivity reaches into
 * adapter and calls reload directly.
 */
package io.bluemoon.activity.hashtag;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.userpage.Fm_PostList;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.MessageDTO;

import java.util.ArrayList;

/**
 * The paged list of a hashtag's posts, newest first; posts of blocked users are left out.
 */
public class Fm_HashTagBoard extends FragmentWithAllowBackPressed implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Paging state shared with RequestArrayData. It is created in initViews, so getData must not
     * run before the views exist.
     */
    public RequestBundle<MessageDTO> requestBundle;
    /**
     * Package-visible because HashTagActivity removes and redraws rows through it.
     */
    AdapterHashTagSearchResult adapter;
    private String hashTag;
    private SwipeRefreshLayout swipeLayout;

    public Fm_HashTagBoard() {
        super(R.layout.fm_news);
    }

    @Override
    protected void setThrowArguments(Bundle args) {
        // Falls back to "" when the argument is missing.
        hashTag = args.getString("hashTag", "");
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        RecyclerView rvPost = (RecyclerView) v.findViewById(R.id.lvMessage);
        rvPost.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AdapterHashTagSearchResult(getRealActivity(), this, rvPost);
        rvPost.setAdapter(adapter);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeLayout.setOnRefreshListener(this);
        requestBundle = new RequestBundle<>(getActivity(), rvPost, adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing the flag before fetching means a later onActivityCreated does not request the
        // first page again.
        if (isReset) {
            isReset = false;
            getData();
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }

    public void reload() {
        // The clear flag is set after reset(false, false), so it applies to the request that
        // getData starts next.
        requestBundle.reset(false, false);
        requestBundle.isClearAdapter_BeforeAddAllList_Once = true;
        getData();
    }

    public void getData() {
        RequestArrayData.get().request(InitUrlHelper.getHashTagPostList(hashTag, requestBundle), requestBundle,
                new Fm_PostList.PostPage() {
                    @Override
                    public Object OnParseData(ArrayList<MessageDTO> arrTemp, String rawJson) {
                        return ParseHelper.getHashTagPostList(arrTemp, rawJson);
                    }

                    @Override
                    public void onRemovedAllData() {
                        getData();
                    }

                    @Override
                    public void OnThreadEnd(RequestBundle<MessageDTO> requestBundle, int requestResult) {
                        // Runs whatever requestResult is, so the refresh spinner stops after
                        // failures too.
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected HashTagActivity getRealActivity() {
        return (HashTagActivity) getActivity();
    }
}
