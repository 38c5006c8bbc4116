/*
 * Backs a list of blocked users, one row each, showing the user's name or an anonymous label when
 * the name is empty. Each row has a delete button that asks for confirmation, then removes the
 * block from the database and from the shared list. When the list becomes empty, the owning
 * fragment's list view is hidden and its empty message shown in its place.
 */
package io.bluemoon.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.DenyUserDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DenyUserListAdapter extends BaseAdapter {
	
	public List<DenyUserDTO> list;
	private FragmentActivity activity;
	private Fm_Deny_User_List fm;

	public class ViewHolder {
		TextView tvUserID;
		Button butDelete;
	}

	public DenyUserListAdapter(Fm_Deny_User_List fm, ArrayList<DenyUserDTO> arrayList){
		this.activity = fm.getActivity();
		this.fm = fm;
		// Keeps the caller's list itself, not a copy, so deletions here change that list too.
		this.list = arrayList;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are plain positions, so they shift after a deletion.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listViewholder;
		
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_deny_user, parent, false);
			listViewholder = new ViewHolder();
			
			listViewholder.tvUserID = (TextView)convertView.findViewById(R.id.tvUserID);
			listViewholder.butDelete = (Button)convertView.findViewById(R.id.butDelete);
			convertView.setTag(listViewholder);
		}else{
			listViewholder = (ViewHolder)convertView.getTag();
		}
		
		final DenyUserDTO denyUserDTO = list.get(position);
		
		if(listViewholder != null && denyUserDTO != null){
			if(StringUtil.isEmpty(denyUserDTO.name) && activity != null){
				listViewholder.tvUserID.setText(activity.getString(R.string.anonymousUser));
			}else{
				listViewholder.tvUserID.setText(denyUserDTO.name);
			}
			
			// The listener is set on every bind because a recycled row still carries the listener
			// of the user it showed before; it captures this row's DTO.
			listViewholder.butDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.getInstance().showYesNoDialog(activity, 0, R.string.deleteConfirm, false, new Fm_Dlg_Default.DlgYesNoListener() {
						@Override 
						public void OnClick_Yes(Fm_Dlg_Default dlg) {
							// Removes the block from the database, then the DTO from the list. An
							// empty list swaps the fragment's list view for its empty message
							// instead of refreshing; otherwise the adapter is refreshed.
							DBHandler.getInstance().deleteDenyUser(denyUserDTO.userIndex);
							list.remove(denyUserDTO);
							if(list.size() == 0){ // list is empty
								fm.lvDenyUserList.setVisibility(View.GONE);
								fm.tvEmpty.setVisibility(View.VISIBLE);
							}else{
								notifyDataSetChanged();
							}
						}
						@Override 
						public void OnClick_No(Fm_Dlg_Default dlg) { }
					});
				}
			});
		}
		
		return convertView;
	}
}
