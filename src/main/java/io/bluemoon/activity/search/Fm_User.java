/*
 * Search tab that lists users matching the keyword in a RecyclerView. Its RequestBundle is
 * published as requestBundle for the activity, and getData requests one page of results at a time.
 * UserAdapter asks for the next page while the last rows are being bound, so scrolling down loads
 * more results.
 */
package io.bluemoon.activity.search;

import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.FollowDTO;
import io.bluemoon.viewholder.VH_FollowUser;

import java.util.ArrayList;

/**
 * Users whose name holds the keyword, each with its follow button; a tap opens the user page.
 */
public class Fm_User extends Fm_SearchBase {
    /**
     * Null until initViews runs; getData returns without a request until then.
     */
    private RequestBundle<FollowDTO> userBundle;
    private UserAdapter adapter;

    public Fm_User() {
        super(R.layout.fm_recycler);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        RecyclerView rvSearch = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rvSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UserAdapter();
        rvSearch.setAdapter(adapter);
        userBundle = new RequestBundle<>(getActivity(), rvSearch, adapter);
        requestBundle = userBundle;
    }

    @Override
    public void getData(String keyword) {
        if (userBundle == null || keyword.trim().length() == 0)
            return;
        // The trimmed keyword and the bundle build the request for the next page; the parsed users
        // are added through the bundle.
        RequestArrayData.get().request(InitUrlHelper.searchUser(keyword.trim(), userBundle), userBundle, new RequestArrayDataListener<FollowDTO>() {
            @Override
            public Object OnParseData(ArrayList<FollowDTO> arrTemp, String rawJson) {
                return ParseHelper.userSearch(rawJson, arrTemp);
            }
        });
    }

    private class UserAdapter extends RecyclerArrayAdapter<FollowDTO> {
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return VH_FollowUser.create(getRealActivity(), parent);
        }

        @Override
        public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {
            // Binding any of the last four rows loads the next page if the bundle allows it: with
            // 20 items, positions 16 to 19 trigger it. It reuses lastSearchTarget, so the new page
            // belongs to the same search.
            if (position > getItemCount() - 5 && userBundle.isCanGetData())
                getData(lastSearchTarget);
            ((VH_FollowUser) vh).show(getItem(position), lastSearchTarget, null);
        }
    }
}
