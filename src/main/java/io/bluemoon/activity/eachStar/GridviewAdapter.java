/*
 * Feeds a grid of navigation cells from a list of NavGridRow. Rows flagged empty become disabled
 * placeholders that show only a ghost image on a light grey background. Other rows show a title,
 * an icon and an optional tag label. Cells are recycled through a ViewHolder kept as the view's
 * tag. The holder also keeps the layout's original background, so a cell that last showed a
 * placeholder can be restored.
 */
package io.bluemoon.activity.eachStar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;

import java.util.ArrayList;

public class GridviewAdapter extends BaseAdapter {

    private ArrayList<NavGridRow> navList;
    private FandomBaseActivity activity;
    /**
     * Index whose tag label is suppressed; it is set only in the constructor, so changing it needs
     * a new adapter.
     */
    private int selectedPosition;

    public GridviewAdapter(FandomBaseActivity activity,
            ArrayList<NavGridRow> navList , int selectedPosition) {
        this.navList = navList;
        this.activity = activity;
        this.selectedPosition = selectedPosition;

    }

    @Override
    public int getCount() {
        return this.navList.size();
    }



    @Override
    public boolean isEnabled(int position) {
        // Placeholder rows report themselves disabled, so the grid ignores taps on them.
        return !navList.get(position).empty;
    }

    @Override
    public NavGridRow getItem(int position) {
        return this.navList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflator = activity.getLayoutInflater();
        ViewHolder holder = null;

        // Child views are looked up only when a new cell is inflated; a recycled cell brings its
        // holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflator.inflate(R.layout.navgrid_row,null);
            holder.rlnavrow = convertView.findViewById(R.id.rlnavrow);
            // Saves the layout's own background before any placeholder colour replaces it, so the
            // non-empty branch can put it back when the cell is reused for a real row.
            holder.rlnavrowBg = holder.rlnavrow.getBackground();
            holder.txtViewTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.imgViewFlag = (ImageView) convertView.findViewById(R.id.vImage);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
            holder.ivGhost = (ImageView)convertView.findViewById(R.id.ivGhost);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set every visibility because a recycled cell may still show the previous
        // row's state.
        if ( this.navList.get(position).empty ) {
        	  holder.rlnavrow.setBackgroundDrawable(new ColorDrawable(Color.rgb(244,241,241)));
        	  holder.txtViewTitle.setVisibility(View.INVISIBLE);
        	  holder.imgViewFlag.setVisibility(View.INVISIBLE);
            holder.tvTag.setVisibility(View.INVISIBLE);
            holder.ivGhost.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.rlnavrow.setBackgroundDrawable(holder.rlnavrowBg);
            holder.txtViewTitle.setVisibility(View.VISIBLE);
            holder.imgViewFlag.setVisibility(View.VISIBLE);
            holder.ivGhost.setVisibility(View.INVISIBLE);
            holder.txtViewTitle.setText(navList.get(position).name);

            holder.imgViewFlag.setImageResource(navList.get(position).image);
            // The tag shows only for tagged rows other than the selected one; with
            // selectedPosition 2, a tagged row at 2 hides its label while a tagged row at 3 shows
            // it.
            if ( navList.get(position).isTag && position != selectedPosition )
            {
                holder.tvTag.setVisibility(View.VISIBLE);
                holder.tvTag.setText(navList.get(position).tagStr);
            }
            else
            {
                holder.tvTag.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Cached child views and the original background for one grid cell.
     */
    public static class ViewHolder {
    	public View rlnavrow;
        public Drawable rlnavrowBg;
        public TextView txtViewTitle;
        public ImageView imgViewFlag;
        public TextView tvTag;
        public ImageView ivGhost;
    }
}
