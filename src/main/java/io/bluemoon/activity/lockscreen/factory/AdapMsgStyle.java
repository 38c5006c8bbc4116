/*
 * Lists the message bubble styles named by LockScreenHelper.arrMsgStyleStrId and marks the one in
 * use with a "using" label. getView compares useItemPos against each row's position, so a new
 * value shows only once the list redraws.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

public class AdapMsgStyle extends BaseAdapter {
	Context context;
	/**
	 * Holds the helper's array reference itself rather than a copy, so the rows follow that array.
	 */
	public int[] list = LockScreenHelper.arrMsgStyleStrId;
	public int useItemPos = 0;
	
	public AdapMsgStyle( Context context, int useItemPos )
	{
		this.context = context;
		this.useItemPos = useItemPos;
	}
	public void setUseItemPos( int pos )
	{
		// This does not notify the adapter, so the caller must refresh the list to move the label.
		useItemPos = pos;
	}
	@Override
	public int getCount() 
	{
		return list.length;
	}

	@Override
	public Object getItem( int position ) 
	{
		// Positions past the end give 0, which getView treats as no text.
		return ( ( position < getCount() ) ? list[position] : 0 );
	}

	@Override
	public long getItemId( int position ) 
	{
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) 
	{
		ViewHolder viewHolder;
		if( convertView == null )
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.listitem_dlg_text_with_useflag, parent, false );
			viewHolder.tvText = ( TextView )convertView.findViewById( R.id.tvText );
			viewHolder.tvUseFlag = ( TextView )convertView.findViewById( R.id.tvUseFlag );
			
			convertView.setTag( viewHolder );
		}
		else
			viewHolder = ( ViewHolder )convertView.getTag();
		
		int strId = ( Integer )getItem( position );
		
		// With 0 the label is left untouched, so a recycled row keeps whatever text it had.
		if( strId != 0 )
			viewHolder.tvText.setText( strId );
		
		if( useItemPos == position )
		{
			viewHolder.tvUseFlag.setVisibility( View.VISIBLE );
			viewHolder.tvUseFlag.setText( R.string.using );
		}
		else
		{
			viewHolder.tvUseFlag.setVisibility( View.GONE );
		}
		return convertView;
	}

	
	class ViewHolder
	{
		TextView tvText;
		TextView tvUseFlag;
	}
}
