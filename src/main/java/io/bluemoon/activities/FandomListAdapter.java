/*
 * Renders FandomInfoDTO entries in listitem_fandom rows. Entries are added through ArrayAdapter's
 * own methods, because the constructor passes no list. Each row loads its image through
 * GlideHelper, sets the name, and shows the debut and member lines only when they are present.
 */
package io.bluemoon.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.FandomInfoDTO;
import io.bluemoon.utils.GlideHelper;

/*
 * fm_more_fandom 에서 전체 팬덤보기 화면의 FandomList json 을 다운로드 했을때
 * 리스트를 노출시켜주는 Adapter Class 입니다.
 */

class FandomListAdapter extends ArrayAdapter<FandomInfoDTO>
{
	/*
	 * UI 변수들을 정의합니다.
	 */
	private LayoutInflater inflater;

	public FandomListAdapter(Context context)
	{
		// Resource 0 is passed because getView inflates its own layout instead of relying on
		// ArrayAdapter's default row creation.
		super(context, 0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the ID, so IDs shift whenever items are inserted or removed.
		return position;
	}

	/*
	 * inflate 로 직접 설정된 listitem_fandom 을 inflate 한 뒤,
	 * 해당 뷰에 ListVew 별로 대응 되는 Data 를 맞춤니다.
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_fandom, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.ivGroup = (ImageView) convertView.findViewById(R.id.ivGroup);
			viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroupName);
			viewHolder.tvGroupDebutInfo = (TextView) convertView.findViewById(R.id.tvGroupDebutInfo);
			viewHolder.tvMemberList = (TextView) convertView.findViewById(R.id.tvMemberList);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FandomInfoDTO dto = getItem(position);

		if (viewHolder != null && dto != null)
		{
			GlideHelper.display(getContext(), dto.imageLink, viewHolder.ivGroup);
			viewHolder.tvGroupName.setText(dto.name);
			// Visibility is set in both branches, so a recycled row that had hidden the debut line
			// shows it again when data is present, and the reverse.
			if (dto.debutInfo != null)
			{
				viewHolder.tvGroupDebutInfo.setVisibility(View.VISIBLE);
				viewHolder.tvGroupDebutInfo.setText(dto.debutInfo);
			}
			else
				viewHolder.tvGroupDebutInfo.setVisibility(View.GONE);
			
			// The member line follows the same rule: a null teamInfo hides the view instead of
			// leaving stale text visible.
			if (dto.teamInfo != null){
				viewHolder.tvMemberList.setVisibility(View.VISIBLE);
				viewHolder.tvMemberList.setText(dto.teamInfo);
			} else 
				viewHolder.tvMemberList.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder
	{
		ImageView ivGroup;
		TextView tvGroupName;
		TextView tvGroupDebutInfo;
		TextView tvMemberList;
	}

}
