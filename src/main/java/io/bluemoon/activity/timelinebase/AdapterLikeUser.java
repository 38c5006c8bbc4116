/*
 * Adapts a list of users who liked something into ListView rows, and loads more of them as the
 * user scrolls. getView starts the next page through Fm_LikeUserList.getData once a row near the
 * end is drawn and the fragment's RequestBundle allows another request. Rows are reused through a
 * ViewHolder stored in the view tag. Tapping an avatar opens that user's page with the fragment's
 * artistID.
 */
package io.bluemoon.activity.timelinebase;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.db.dto.LikeUserDTO;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.GlideHelper;

public class AdapterLikeUser extends ArrayAdapter<LikeUserDTO> {
	//ViewHolder
	public class ViewHolder {
		ImageView ivUser;
		TextView tvUserID;
		TextView tvRegistTime;
	}

	private Fm_LikeUserList fm;
	private FragmentActivity activity;

	public AdapterLikeUser(FragmentActivity activity, Fm_LikeUserList fm) {
		super(activity, 0);

		this.fm = fm;
		this.activity = activity;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply positions, so they change whenever the list is cleared or items
		// shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 30 items, drawing positions 21 to 29 triggers a request. With fewer than 10 items,
		// every position qualifies. isCanGetData is what prevents overlapping requests.
		if (position > getCount() - 10 && fm.requestBundle.isCanGetData()) {
			fm.getData();
		}

		ViewHolder viewHolder = null;

		// Only a fresh view is inflated and tagged with a holder; a recycled view returns its
		// holder from the tag.
		if (convertView == null) {
			// build the view
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_message_like_user, parent, false);

			// Init view holder
			viewHolder = new ViewHolder();
			viewHolder.ivUser = (ImageView) convertView.findViewById(R.id.ivUser);
			viewHolder.tvUserID = (TextView) convertView.findViewById(R.id.tvUserID);
			viewHolder.tvRegistTime = (TextView) convertView.findViewById(R.id.tvRegistTime);
			convertView.setTag(viewHolder);
		} else {
			// get holder back...much faster than inflate
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final LikeUserDTO dto = getItem(position);

		if (viewHolder != null && dto != null) {
			// The placeholder is set first so a recycled row does not show the previous user's
			// photo while the new one loads.
			viewHolder.ivUser.setImageResource(R.drawable.icon_profile_img_empty);

			viewHolder.ivUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserPageActivity.startUserPage(activity, dto.userIndex, dto.imgUrl, dto.name, false, fm.artistID);
				}
			});

			GlideHelper.displayProfile_M(activity, dto.imgUrl, viewHolder.ivUser);

			viewHolder.tvUserID.setText(dto.name);

			String regTime = dto.regDate;

			regTime = DateUtil.calculateRegTimeToNowAtGmt(regTime, activity);

			// When the relative time comes back null, the text view is left as it was, which can
			// be a recycled row's old value.
			if (regTime != null) {
				viewHolder.tvRegistTime.setText(regTime);
			}
		}

		return convertView;
	}

}
