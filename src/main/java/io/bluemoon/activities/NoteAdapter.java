/*
 * Shows NoteDTO messages as rows in a RecyclerView, using one layout that holds both a partner
 * bubble and an own-message bubble. The adapter builds every row through VH_Note.create and binds
 * it through show. show chooses which bubble to display by comparing the sender's ID with the
 * logged-in user's index. For own notes, the noteID and status decide whether the row shows a send
 * time, a progress bar or retry and cancel buttons, and the retry and cancel clicks go back to the
 * NoteActivity.
 */
package io.bluemoon.activities;

import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;

public class NoteAdapter extends RecyclerArrayAdapter<NoteDTO>
{
	private NoteActivity activity;

	public NoteAdapter(NoteActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Scans arrBody in order and returns the first note with a matching noteID, so on duplicates
	 * the earliest wins; returns null when none matches.
	 */
	public NoteDTO getItemByNoteID(long noteID)
	{
		for (NoteDTO dto : arrBody)
		{
			if (dto.noteID == noteID)
				return dto;
		}
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
	{
		// Every view type gets the same holder, because one inflated layout carries both bubble
		// variants.
		return VH_Note.create(activity, parent);
	}

	@Override
	public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position)
	{
		((VH_Note) vh).show(getItem(position));
	}

	/**
	 * Holds the views of one row and looks up both the partner subtree and the own subtree once,
	 * then toggles them on each bind.
	 */
	public static class VH_Note extends RecyclerView.ViewHolder
	{
		NoteActivity activity;
		View vThier_Root;
		ImageView ivThier_User;
		TextView tvThier_User;
		TextView tvThier_Content;
		TextView tvThier_SendTime;

		View vMe_Root;
		TextView tvMe_Content;
		TextView tvMe_SendTime;
		ProgressBar pbSending;
		View vRetryGroup;
		Button butRetry;
		Button butCancel;

		public VH_Note(NoteActivity activity, View itemView)
		{
			super(itemView);
			this.activity = activity;
			this.vThier_Root = itemView.findViewById(R.id.vThier_Root);
			this.ivThier_User = (ImageView) itemView.findViewById(R.id.ivThier_User);
			this.tvThier_User = (TextView) itemView.findViewById(R.id.tvThier_User);
			this.tvThier_Content = (TextView) itemView.findViewById(R.id.tvThier_Content);
			// The max width is set once when the holder is built, not again on each bind.
			setTheir_ContentMaxWidth(tvThier_Content);
			this.tvThier_SendTime = (TextView) itemView.findViewById(R.id.tvThier_SendTime);

			this.vMe_Root = itemView.findViewById(R.id.vMe_Root);
			this.tvMe_Content = (TextView) itemView.findViewById(R.id.tvMe_Content);
			this.tvMe_SendTime = (TextView) itemView.findViewById(R.id.tvMe_SendTime);
			this.pbSending = (ProgressBar) itemView.findViewById(R.id.pbSending);
			this.vRetryGroup = itemView.findViewById(R.id.vRetryGroup);
			this.butRetry = (Button) itemView.findViewById(R.id.butRetry);
			this.butCancel = (Button) itemView.findViewById(R.id.butCancel);
		}

		// Limits the partner's message bubble to the screen width minus 125dp
		private void setTheir_ContentMaxWidth(TextView tvTheir_Content)
		{
			int sw = DimUtil.getScreenWidth(activity);
			int space = (int) DimUtil.getPxByDp(activity, 125.0F);
			tvTheir_Content.setMaxWidth(sw - space);
		}

		public void show(final NoteDTO dto)
		{
			// Each branch sets the visibility of both roots because holders are reused for other
			// rows and would otherwise keep the previous row's state.
			if (dto.senderDBID == MainUserCtrl.getInstance().userInfo.userIndex)
			{
				this.vMe_Root.setVisibility(View.VISIBLE);
				this.vThier_Root.setVisibility(View.GONE);

				TextView tvContent = this.tvMe_Content;
				TextView tvSendTime = this.tvMe_SendTime;

				// A noteID below 2147482647 shows the send time and hides the sending widgets; at
				// or above it, the time is hidden and status chooses between the progress bar and
				// the retry group.
				if (dto.noteID < 2147482647)
				{
					tvSendTime.setVisibility(View.VISIBLE);
					this.pbSending.setVisibility(View.GONE);
					this.vRetryGroup.setVisibility(View.GONE);
				}
				else
				{
					tvSendTime.setVisibility(View.GONE);
					if (dto.status == NoteDTO.ERROR)
					{
						this.pbSending.setVisibility(View.GONE);
						this.vRetryGroup.setVisibility(View.VISIBLE);
						// The listeners capture this dto, so they are set again on every bind that
						// reaches the error branch.
						this.butCancel.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								activity.Cancel(dto);
							}
						});
						this.butRetry.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The status on the dto itself is set to 1 before the dto is
								// handed to Retry.
								dto.status = 1;
								activity.Retry(dto);
							}
						});
					}
					else
					{
						this.pbSending.setVisibility(View.VISIBLE);
						this.vRetryGroup.setVisibility(View.GONE);
					}
				}

				tvContent.setText(dto.content);
				// The send time is formatted and set even when its view is hidden.
				tvSendTime.setText(DateUtil.convertTimeForLocalTimeZone("MM-dd a hh:mm", dto.sendTime));
			}
			else
			{
				this.vMe_Root.setVisibility(View.GONE);
				this.vThier_Root.setVisibility(View.VISIBLE);

				this.tvThier_User.setText(dto.senderName);
				// The activity wires the partner's avatar to the sender's ID, image URL, name and
				// artistID.
				activity.setStartUserPageListener(this.ivThier_User, dto.senderDBID, dto.senderImgUrl, dto.senderName, dto.artistID);
				GlideHelper.displayProfile_M(activity, dto.getPartnerImgUrl(), this.ivThier_User);
				TextView tvContent = this.tvThier_Content;
				TextView tvSendTime = this.tvThier_SendTime;

				tvContent.setText(dto.content);
				tvSendTime.setText(DateUtil.convertTimeForLocalTimeZone("MM-dd a hh:mm", dto.sendTime));
			}
		}

		public static VH_Note create(NoteActivity activity, ViewGroup parent)
		{
			// attachToRoot is false, so the RecyclerView attaches the row itself while the parent
			// still supplies the layout params.
			View view = LayoutInflater.from(activity).inflate(R.layout.listitem_note_bundle, parent, false);
			return new VH_Note(activity, view);
		}
	}
}
