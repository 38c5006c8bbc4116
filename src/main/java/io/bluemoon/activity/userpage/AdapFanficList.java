/*
 * A RecyclerView adapter for the fanfic list, with section title rows (view type -1) and fanfic
 * rows (view type 0). Fm_FanficList adds every row through addHeaderItem, so all binding happens
 * in onBindHeaderViewHolder. The click listener passed to the constructor is attached only to
 * fanfic rows.
 */
package io.bluemoon.activity.userpage;

import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.FanficDTO;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.viewholder.VH_Fanfic;

import org.json.JSONArray;

public class AdapFanficList extends RecyclerArrayAdapter<FanficDTO> {

    LayoutInflater inflater;
    RequestBundle<FanficDTO> bundle;
    Fm_FanficList fm;
    UserPageActivity activity;
    View.OnClickListener listener;

    public AdapFanficList(UserPageActivity activity, Fm_FanficList fm, View.OnClickListener listener) {
        super();

        inflater = LayoutInflater.from(activity);
        this.bundle = bundle;
        this.fm = fm;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Left empty because rows are only ever added as header items.
     */
    @Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int position) {
        VH_Fanfic holder = (VH_Fanfic) vh;
        // Title rows show only their title text.
        if (getItemViewType(position) == -1) {
            holder.tvTitle.setText(getItem(position).title);
        } else {

            // The JSON tag array is turned into space-separated hashtags, adding "#" only where it
            // is missing; for example ["love","#drama"] becomes "#love #drama ".
            String tag = "";

            try {
                JSONArray tagArray = new JSONArray(getItem(position).tag);
                for (int i = 0; i < tagArray.length(); i++) {
                    // A non-string element or malformed JSON is caught below, and the tags built
                    // before the failure are kept.
                    String tagName = (String) tagArray.get(i);
                    tag += (tagName.startsWith("#") ? "" : "#") + tagName + " ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.tvTitle.setText(getItem(position).title);
            holder.tvAuthor.setText(tag);
            GlideHelper.display(activity, getItem(position).image, holder.ivCover);
        }
    }

    @Override
    public VH_Fanfic onCreateItemViewHolder(ViewGroup parent, int viewType) {
        VH_Fanfic viewHolder = null;
        // A view type other than 0 or -1 yields a null holder.
        if (viewType == 0) {
            View v = LayoutInflater.from(activity).inflate(R.layout.listitem_fanfic, parent, false);
            v.setOnClickListener(listener);
            viewHolder = new VH_Fanfic(v, viewType);
        } else if (viewType == -1){
            View v = LayoutInflater.from(activity).inflate(R.layout.listitem_header_title, parent, false);
            viewHolder = new VH_Fanfic(v, viewType);
        }
        return viewHolder;
    }
}
