/*
 * Shows the currently chosen artists as a strip of profile thumbnails with names, reading straight
 * from a list that the caller may pass in and keep sharing. add, remove and clear only change that
 * list and never notify the adapter, so the owner has to refresh the view after using them.
 */
package io.bluemoon.activity.artistlist.categorization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Hlv_SelectedArtist extends BaseAdapter {

    boolean isGroup;
    Context context;
    /**
     * Holds the very list passed to the constructor, so changes made through either reference are
     * seen by both.
     */
    public List<ArtistDTO> list;
    LayoutInflater inflater;

    public List<ArtistDTO> getList(){
        return list;
    }

    public void clear() {
        list.clear();
    }
    public void add(ArtistDTO dto) {
        list.add(dto);
    }

    /**
     * Removes the first entry that equals dto; an absent entry leaves the list unchanged.
     */
    public void remove(ArtistDTO dto) {list.remove(dto);}

    public void setGroupFlag(boolean isGroup) {
        this.isGroup=isGroup;
    }

    public Adapter_Hlv_SelectedArtist(Context context, boolean isGroup, List<ArtistDTO> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null argument is replaced by a fresh empty list so the methods here do not start from
        // null.
        this.list = (list == null)?new ArrayList<ArtistDTO>():list;
        this.isGroup=isGroup;

    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public ArtistDTO getItem(int position) {
        return list.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Unlike the grid adapter, ids here are positions, so they shift whenever an earlier entry
        // is removed.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_categorized_artist_selected, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivThum = (ImageView) convertView.findViewById(R.id.ivThum);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ArtistDTO dto = list.get(position);
        if (viewHolder != null && dto != null) {
            // Always loads imageLink through the profile loader; there is no numeric resource-id
            // path and no fixed icon for the feel tag here.
            GlideHelper.displayProfile_M(context, dto.imageLink, viewHolder.ivThum);
            // Same labelling rule as the grid: only the first row in group mode with matching
            // personal and artist ids shows the all-members text.
            if(position==0 && isGroup && dto.artistPersonalID == dto.artistID) {
                viewHolder.tvName.setText(R.string.allMembers);
            } else {
                viewHolder.tvName.setText(StringUtil.removeParenthesisAfter(dto.name));
            }

        }
        return convertView;
    }


    public class ViewHolder {
        ImageView ivThum;
        TextView tvName;
    }
}
