/*
 * Backs the lock-screen popup menu list with four fixed string resources, each row showing the
 * string's text and a matching icon. The resource id also serves as the item id, which
 * LockScreenActivity.onDlgLvItemClick casts back to an int to choose the action.
 */
package io.bluemoon.activity.lockscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

public class AdapMenu extends BaseAdapter {
	/**
	 * The order here is the menu order, and getCount, getItem and getItemId all index this array
	 * directly by position.
	 */
	public final int [] arrPopupStrIds;
	private Context context;
	
	public AdapMenu(Context context){
		this.context = context;
		arrPopupStrIds = new int[] {
			R.string.timeline, R.string.schedule, R.string.image, R.string.setting
		};
	}
	
	@Override
	public int getCount() {
		return arrPopupStrIds.length;
	}

	@Override
	public Integer getItem(int position) {
		return arrPopupStrIds[position];
	}

	@Override
	public long getItemId(int position) {
		return arrPopupStrIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Child views are inflated and looked up only for a new row. A recycled convertView
		// carries its ViewHolder in its tag, which avoids calling findViewById again.
		if(convertView == null){
			viewHolder = new ViewHolder();
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_dlg_text_leftimg, parent, false);
			
			viewHolder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			
			convertView.setTag(viewHolder);
		}else viewHolder = (ViewHolder) convertView.getTag();

		// The icon is picked by comparing this row's string resource id with known string
		// resources.
		int strId = arrPopupStrIds[position];
		viewHolder.tvText.setText(strId);
		if(strId == R.string.app_name) viewHolder.ivImg.setImageResource(R.drawable.icon_ls_board);
		else if(strId == R.string.shoutOut) viewHolder.ivImg.setImageResource(R.drawable.icon_ls_board);
		else if(strId == R.string.image) viewHolder.ivImg.setImageResource(R.drawable.icon_ls_image);
		else if(strId == R.string.schedule) viewHolder.ivImg.setImageResource(R.drawable.icon_ls_schedule);
		else if(strId == R.string.setting) viewHolder.ivImg.setImageResource(R.drawable.icon_ls_setting);
		
		return convertView;
	}

	
	class ViewHolder{
		TextView tvText;
		ImageView ivImg;
	}
}
