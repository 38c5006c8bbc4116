/*
 * Adapts a comment list for Fm_CommentList on top of AdapterJsonContentWithComment: preLoadComment
 * asks the fragment for more comments near the end, deletions adjust the fragment's count, and
 * image taps open a full-image fragment for the fragment's artist image.
 */
package io.bluemoon.activity.artistlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.bluemoon.activity.timelinebase.Fm_MessageFullImg;
import io.bluemoon.base.AdapterJsonContentWithComment;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.ContentImage;

public class AdapterComment extends AdapterJsonContentWithComment {

    private Fm_CommentList fm;
    private FandomBaseActivity activity;

    public AdapterComment(FandomBaseActivity activity, Fm_CommentList fm, RecyclerView recyclerView) {
        super(activity, fm.commentHelper, fm, recyclerView);
        this.fm = fm;
        this.activity = activity;
    }

    @Override
    public void preLoadComment(int position) {
        // Fetches more within the last nine positions while no request is running and the list
        // hasn't ended; with 30 items, positions 21 to 29 trigger it.
        if (position > getItemCount() - 10 && !fm.requestBundle.isRefreshing && !fm.requestBundle.isEndOfList) {
            fm.getCommentList();
        }
    }

    public void onDeleteComment(CommentDTO commentDTO) {
        // Only comments with a non-zero parentID lower the count.
        if (commentDTO.parentID != 0) {
            fm.addCommentCount(-1);
        }
    }

    @Override
    public View.OnClickListener onImageClicked(final ContentImage contentImage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fm_MessageFullImg.replaceFragment(activity, fm.mArtistImageDTO.commiterName,
                        fm.mArtistImageDTO.commiterUserIndex, fm.mArtistImageDTO.imageIndex, "image",
                        contentImage);
            }
        };
    }
}
