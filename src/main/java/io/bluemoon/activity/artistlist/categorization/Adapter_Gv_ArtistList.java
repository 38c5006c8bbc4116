/*
 * Backs a grid of artist tiles the user can tick, keeping the shown artists and their selection
 * flags in one list of ArtistDTO objects. The constructor derives a thumbnail height from the
 * screen width once. getView applies that height to each newly inflated tile and binds the image,
 * name and check state from the entry at that position. Callers fill the list through add or
 * addAll and toggle isSelected on the entries. They read the choice back through
 * isSelectedSomething, isSelectedAll or setSelectedDTO.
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
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Gv_ArtistList extends BaseAdapter {

    boolean isGroup;
    Context context;
    public List<ArtistDTO> list = new ArrayList<ArtistDTO>();
    /**
     * When true, the select-all helpers start one index later than they otherwise would.
     */
    boolean withETC;
    LayoutInflater inflater;
    final int ITEM_MARGIN = 40;
    /**
     * Thumbnail height in pixels, set once in the constructor and never changed afterwards.
     */
    int height = 0;

    public boolean isSelectedSomething() {
        for (ArtistDTO dto:list) {
            if (dto.isSelected) {
                return true;
            }
        }
        return false;
    }
    /**
     * Clears target and refills it with each selected entry in list order; the entries are the
     * same objects held here, so editing their fields also changes what this adapter shows.
     */
    public void setSelectedDTO(List<ArtistDTO> target) {
        target.clear();
        for (ArtistDTO dto:list) {
            if (dto.isSelected) {
                target.add(dto);
            }
        }
    }

    public void setGroupFlag(boolean isGroup) {
        this.isGroup=isGroup;
    }
    /**
     * Scans from index 1, or from 2 when withETC is set, so the leading entries never affect the
     * answer; a list too short to reach the start index yields true.
     */
    public boolean isSelectedAll() {
        boolean isSelectAll = true;
        int size =  list.size();
        int index = 1;
        if(withETC) {
            index ++;
        }
        for (int i = index; i < size; i++) {
            if(!list.get(i).isSelected) {
                isSelectAll = false;
                break;
            }
        }
        return isSelectAll;
    }

    /**
     * Writes value to each entry from index 0, or from 1 when withETC is set; it does not notify
     * the adapter, so the grid only shows the change after the caller refreshes it.
     */
    public void setSelectAll(boolean value) {
        int index = 0;
        if(withETC) {
            index ++;
        }
        for (int i = index; i < list.size(); i++) {
            list.get(i).isSelected=value;
        }
    }

    public List<ArtistDTO> getList(){
        return list;
    }


    public void addAll(List<ArtistDTO> arr) {
        list.addAll(arr);
    }
    public void add(ArtistDTO dto) {
        list.add(dto);
    }

    public Adapter_Gv_ArtistList(Context context, boolean isGroup, boolean withETC) {
        this.isGroup = isGroup;
        this.context = context;
        this.withETC = withETC;
        inflater = LayoutInflater.from(context);

        // For example, a 1080 px wide screen at density 3 turns the 40 dp margin into 120 px, so
        // height is (1080 - 120) / 4 = 240.
        int sw = DimUtil.getScreenWidth(context);
        float im = DimUtil.getPxByDp(context, ITEM_MARGIN);
        height = (int) ((sw - im) / 4f);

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
        // Row ids come from the tag preset id rather than the position.
        return list.get(position).tagPresetID;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_categorized_artist, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivThum = (ImageView) convertView.findViewById(R.id.ivThum);
            // The height is applied only when a tile is first inflated; recycled tiles keep it,
            // which is enough because the value is fixed after construction.
            ViewGroup.LayoutParams lp = viewHolder.ivThum.getLayoutParams();
            lp.height = height;
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ArtistDTO dto = list.get(position);
        if (viewHolder != null && dto != null) {

            // preset id of the "feel" tag, shown with a fixed icon
            if (dto.tagPresetID == 786) {
                viewHolder.ivThum.setImageResource(R.drawable.icon_feel);
            } else {
                Integer resId;
                // A numeric imageLink is taken as a resource id; any exception, including the one
                // a null link causes, falls back to loading the link as a string through display.
                try {
                    resId = Integer.parseInt(dto.imageLink);
                    GlideHelper.get(context, resId).into(viewHolder.ivThum);
                } catch (Exception e) {
                    GlideHelper.display(context, dto.imageLink, viewHolder.ivThum);
                }

            }


            // Only at position 0 in group mode, and only when the personal id equals the artist
            // id, the all-members text replaces the artist's name.
            if (position == 0 && isGroup && dto.artistPersonalID == dto.artistID) {
                viewHolder.tvName.setText(R.string.allMembers);
            } else {

                viewHolder.tvName.setText(StringUtil.removeParenthesisAfter(dto.name));
            }


            // Set on every bind so a recycled tile does not keep the check state of the entry it
            // showed before.
            viewHolder.ivCheck.setSelected(dto.isSelected);
        }
        return convertView;
    }


    public class ViewHolder {
        ImageView ivThum;
        TextView tvName;
        ImageView ivCheck;
    }
}
