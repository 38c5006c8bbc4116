/*
 * Supplies the message-detail screen's hooks into the shared content-with-comments adapter, which
 * does the row rendering. The overrides start the next comment page near the list end, lower the
 * fragment's reply count when a reply is deleted, and open the full image view for a tapped image.
 */
package io.bluemoon.activity.timelinebase;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.bluemoon.base.AdapterJsonContentWithComment;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.ContentImage;

/**
 * 로딩되는 싱글메시지의 요약
 */
public class AdapterMessageDetail extends AdapterJsonContentWithComment {
	TimeLineBaseActivity activity;
	Fm_MessageDetailBase fm;

	public AdapterMessageDetail(TimeLineBaseActivity activity, Fm_MessageDetailBase fm, RecyclerView recyclerView) {
		super(activity, fm.commentHelper, activity, recyclerView);
		this.activity = activity;
		this.fm = fm;
	}

	@Override
	public void preLoadComment(int position) {
		// Within the last 10 items, and only when the request bundle allows it, the fragment
		// refreshes with false to fetch more comments.
		if (position > getItemCount() - 10) {
			if (fm.requestBundle.isCanGetData()) {
				fm.startAutoRefresh(false);
			}
		}
	}

	@Override
	public void onDeleteComment(CommentDTO commentDTO) {
		// A non-zero parentID marks a reply, so only reply deletions lower the count by one;
		// top-level comment deletions leave it unchanged.
		if (commentDTO.parentID != 0) {
			// 대댓글이면
			fm.addReplyCount(-1);
		}
	}

	@Override
	public View.OnClickListener onImageClicked(final ContentImage contentImage) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showFullImageView(fm.mMessageDTO, contentImage);
			}
		};
	}

}
