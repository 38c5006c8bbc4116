/*
 * A RecyclerView adapter for a follow list that binds each body row through VH_FollowUser.show. It
 * passes a follow-request callback that makes Fm_FollowList reload its list and update the follow
 * status. Header binding is left empty, and every row gets the click listener given to the
 * constructor.
 */
package io.bluemoon.activity.userpage;

import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.FollowDTO;
import io.bluemoon.helper.FollowHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.viewholder.VH_FollowUser;

public class AdapFollowList extends RecyclerArrayAdapter<FollowDTO> {

    LayoutInflater inflater;
    Fm_FollowList fm;
    UserPageActivity activity;
    View.OnClickListener listener;

    public AdapFollowList(UserPageActivity activity, Fm_FollowList fm, View.OnClickListener listener) {
        super();

        inflater = LayoutInflater.from(activity);
        this.fm = fm;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder tempvh, final int position) {
        final FollowDTO dto = getItem(position);
        VH_FollowUser holder = (VH_FollowUser) tempvh;

        // Rows whose item or holder is null are left unbound.
        if (CommonUtil.hasNull(dto, holder))
            return;

        // On success the fragment reloads its list, then is handed this adapter and the item at
        // the position captured when the row was bound.
        holder.show(dto, new FollowHelper.OnFollowRequestListener() {
            @Override
            public void onComplete(String result, String rawJson) {
                fm.updateList();
                fm.changeFollowStatus(AdapFollowList.this, getItem(position), false);
            }

            @Override
            public void onFail() {

            }
        });
        holder.rootView.setOnClickListener(listener);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int position) {

    }

    @Override
    public VH_FollowUser onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View vResult = inflater.inflate(R.layout.listitem_follow, parent,
                false);
        vResult.setOnClickListener(listener);
        VH_FollowUser viewHolder = new VH_FollowUser(activity, vResult);
        // The holder is stored as the view's tag so code that only receives the view can reach it.
        vResult.setTag(viewHolder);
        return viewHolder;
    }
}
