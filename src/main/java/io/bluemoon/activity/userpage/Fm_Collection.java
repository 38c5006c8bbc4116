/*
 * Shows a user's scrap collections in a two-column grid. The adapter reads arrCollection directly.
 * resetCollectionList fills that list from the server once the fragment's activity is created, and
 * a tap hands the tapped collection to ScrapCollectionActivity. setModificationMode reaches into
 * the activity's page fragment to stop page turns while editing.
 */
package io.bluemoon.activity.userpage;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.scrap.ScrapCollectionActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.ScrapCollectionDTO;
import io.bluemoon.db.dto.UserPageInfoDTO;
import io.bluemoon.utils.GlideHelper;

import java.util.ArrayList;

/**
 * The user page tab of scrap collections: each with its latest image, name and item count; a tap
 * opens the collection's items.
 */
public class Fm_Collection extends FragmentBase {
    public RecyclerView rvMain;
    private UserPageInfoDTO userPageInfoDTO;
    /**
     * Final and shared with the adapter: it is refilled in place and never replaced, so the
     * adapter always reads the current list.
     */
    private final ArrayList<ScrapCollectionDTO> arrCollection = new ArrayList<>();

    public Fm_Collection() {
        super(R.layout.fm_recycler);
    }

    @Override
    protected void setThrowArguments(Bundle args) {
        // Needs a UserPageInfoDTO under its NAME key; resetCollectionList reads its userIndex.
        userPageInfoDTO = args.getParcelable(UserPageInfoDTO.NAME);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        rvMain = (RecyclerView) v.findViewById(R.id.recycler_view);
        // Span count 2 puts two collections in each row.
        rvMain.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rvMain.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The holder has no fields; onBindViewHolder finds its views on every bind.
                final RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.listitem_collection, parent, false)) {
                };
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, not when the holder is made, so a
                        // recycled holder opens the collection it shows now.
                        ScrapCollectionActivity.startActivityForResult(getRealActivity(), arrCollection.get(vh.getAdapterPosition()));
                    }
                });
                return vh;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
                ScrapCollectionDTO dto = arrCollection.get(position);
                GlideHelper.display(getActivity(), dto.imgUrl, (ImageView) vh.itemView.findViewById(R.id.ivImage));
                ((TextView) vh.itemView.findViewById(R.id.tvName)).setText(dto.name);
                ((TextView) vh.itemView.findViewById(R.id.tvItemCount)).setText(String.valueOf(dto.itemCount));
            }

            @Override
            public int getItemCount() {
                return arrCollection.size();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isReset is cleared before loading, so the request runs once until isReset is set again.
        if (isReset) {
            isReset = false;
            resetCollectionList();
        }
    }

    public void resetCollectionList() {
        RequestData.get().request(InitUrlHelper.getCollectionList(userPageInfoDTO.userIndex), new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                ArrayList<ScrapCollectionDTO> arr = new ArrayList<>();
                // The reply is parsed into a new list first, and arrCollection is cleared only
                // after parsing is done, so the grid never reads a half-built list.
                ParseHelper.getCollectionList(arr, rawJson);
                arrCollection.clear();
                arrCollection.addAll(arr);
                // The notify is skipped while rvMain is unset; the data stays in arrCollection,
                // which the adapter reads when it next draws.
                if (rvMain != null)
                    rvMain.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * While the collections are being edited the pager does not turn pages.
     */
    public void setModificationMode(boolean isModificationMode) {
        // Does nothing when the fragment has no activity or the activity has no page fragment yet.
        if (getRealActivity() != null && getRealActivity().fm_userPageMain != null)
            getRealActivity().fm_userPageMain.rvMain.setPagingEnabled(!isModificationMode);
    }

    @Override
    protected UserPageActivity getRealActivity() {
        return (UserPageActivity) getActivity();
    }
}
