/*
 * Feeds a spinner from a fixed list of three string resource IDs: out, alarmOff and userBlock. The
 * closed spinner shows only the inflated listitem_sp_note layout. Dropdown rows show the string,
 * and the alarmOff row also shows a check icon whose selected state follows the deny flag set in
 * init or setDeny.
 */
package io.bluemoon.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import java.util.ArrayList;
import java.util.List;

public class AdapNoteSpMore extends BaseAdapter
{
	Spinner spinner;
	Context context;
	LayoutInflater inflater;
	List<Integer> data;
	boolean deny = false;

	@SuppressWarnings("unchecked")
	public AdapNoteSpMore(Context context, Spinner spinner, boolean deny) {
		init(context, spinner, deny, false);
	}

	@SuppressWarnings("unchecked")
	public void init(Context context, Spinner spinner, boolean deny, boolean reset) {
		
		this.spinner = spinner;
		/**
		 *		단순 텍스트만 적용될 값들..
		 *		음. 이렇게 되니, 구조가 어이가 없네.
		 *		나중에 고치지 모..
		 */
		data = new ArrayList<Integer>();
		data.add(R.string.out);			// 나가기 
		data.add(R.string.alarmOff);	// 알람 끄기
		data.add(R.string.userBlock);	// 사용자 차단 
		
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.deny = deny;
		
	}

	/**
	 * Only updates the field; the check icon picks up the new value the next time a dropdown row
	 * is bound.
	 */
	public void setDeny(boolean deny) {
		this.deny = deny;
	}

	@Override
	public Integer getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The resource ID doubles as the row ID, so the alarmOff row's ID is R.string.alarmOff.
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner view is not bound to the position, so a recycled view is returned
		// unchanged.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listitem_sp_note, parent,
					false);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listitem_sp_note_dropdown,
					parent, false);
			holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		Integer item = data.get(position);
		if (item != null) {
			// The Integer unboxes to the resource-ID overload of setText, so the string resource
			// is displayed rather than the number.
			holder.tvText.setText(item);
			// The other rows set GONE so that a recycled alarmOff row does not keep its check
			// icon.
			if ((int) item == R.string.alarmOff) {
				holder.ivCheck.setVisibility(View.VISIBLE);
				holder.ivCheck.setSelected(this.deny);
			} else {
				holder.ivCheck.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvText;
		ImageView ivCheck;
	}

}
