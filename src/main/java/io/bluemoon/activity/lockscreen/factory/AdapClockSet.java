/*
 * Supplies the two rows of a clock settings list, clock style and clock position, each showing its
 * label and the current choice beneath it. Each row's label string ID serves as its item and its
 * ID, and getView branches on that ID to pick the sub-text. The sub-text comes from the given
 * clock style object when one is passed, otherwise from the values LockScreenHelper reads for the
 * context. Type 1 gives every row a flat look with dark gray text, a white background and no
 * arrow.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.LockThemeDTO;

public class AdapClockSet extends BaseAdapter
{
	FandomBaseActivity context;
    LockThemeDTO.ClockStyle clockStyle;
    /**
     * Row order and content come from this array, which getCount, getItem and getItemId all read.
     * Adding an entry adds a row, but getView only fills sub-text for the two IDs it checks.
     */
    public final int[] arrClockSetStrId = { R.string.clockStyle, R.string.clockPosition };
    int type;
    
    public AdapClockSet( FandomBaseActivity context, LockThemeDTO.ClockStyle clockStyle )
    {
        this.context = context;
        this.clockStyle = clockStyle;
        // Type 0 keeps the layout's own colors and shows the arrow on the clock style row.
        type = 0;
    }
    
    public AdapClockSet( FandomBaseActivity context, LockThemeDTO.ClockStyle clockStyle, int type )
    {
        this.context = context;
        this.clockStyle = clockStyle;
        this.type = type;
    }
    
    @Override
    public int getCount()
    {
        return arrClockSetStrId.length;
    }

    @Override
    public Integer getItem( int position )
    {
        return arrClockSetStrId[position];
    }

    @Override
    public long getItemId( int position )
    {
        // The ID is the string resource ID itself, not the position.
        return arrClockSetStrId[position];
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder viewHolder;
        if( convertView == null )
        {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.listitem_dlg_ls_time_bubble_set, parent, false );
            viewHolder.rlTop = ( RelativeLayout )convertView.findViewById( R.id.rlTop );
            
            viewHolder.tvText = ( TextView )convertView.findViewById( R.id.tvText );
            viewHolder.tvSubText = ( TextView )convertView.findViewById( R.id.tvSubText );
            viewHolder.ivArrow = ( ImageView )convertView.findViewById( R.id.ivArrow );
            convertView.setTag( viewHolder );
        }
        else
            viewHolder = ( ViewHolder )convertView.getTag();
        int strId = getItem( position );
        viewHolder.tvText.setText( strId );
        if( strId == R.string.clockStyle )
        {
            if( clockStyle == null )
            {
                viewHolder.tvSubText.setText( LockScreenHelper.getClockFontStrId( context ) );
            }
            else
            {
                // clockStyle.type must be a valid index into arrClockFontStrId, just as
                // clockStyle.pos must be for arrClockPosStrId below.
                viewHolder.tvSubText.setText( LockScreenHelper.arrClockFontStrId[clockStyle.type] );
            }
            viewHolder.ivArrow.setVisibility( View.VISIBLE );
        }
        else if( strId == R.string.clockPosition )
        {
            if( clockStyle == null )
            {
                viewHolder.tvSubText.setText( LockScreenHelper.getClockStrId( context ) );
            }
            else
            {
                viewHolder.tvSubText.setText( LockScreenHelper.arrClockPosStrId[clockStyle.pos] );
            }
            viewHolder.ivArrow.setVisibility( View.INVISIBLE );
        }
        // This runs after the per-row arrow setting, so for type 1 it overrides the visible arrow
        // of the style row.
        if ( type == 1 )
        {
            viewHolder.tvText.setTextColor( context.getResources().getColor(  R.color.dark_gray4 ) );
            viewHolder.ivArrow.setVisibility( View.INVISIBLE );
            viewHolder.rlTop.setBackgroundColor( context.getResources().getColor( R.color.white ) );
        }
        return convertView;
    }

    class ViewHolder
    {
    	RelativeLayout rlTop;
        TextView tvText;
        TextView tvSubText;
        ImageView ivArrow;
    }

}
