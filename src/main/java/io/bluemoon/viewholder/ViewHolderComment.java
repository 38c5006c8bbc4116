/*
 * Holds every view of one comment row, looked up once when the holder is built so binding code can
 * reuse them without repeated findViewById calls.
 */
package io.bluemoon.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

public class ViewHolderComment extends RecyclerView.ViewHolder {
    public RelativeLayout rlListItemComment;
    public ImageView ivUser;
    public TextView tvUserID;
    public TextView tvRegistTime;
    public TextView tvBoardContent;
    public View butMore;
    public View flAddedItem;
    public ImageView ivAddedItem;
    public View pbLoading;

    public ViewHolderComment(View v) {
        super(v);

        rlListItemComment = (RelativeLayout) v.findViewById(R.id.rlListItemComment);
        ivUser = (ImageView) v.findViewById(R.id.ivUser);
        tvUserID = (TextView) v.findViewById(R.id.tvUserID);
        tvRegistTime = (TextView) v.findViewById(R.id.tvRegistTime);
        tvBoardContent = (TextView) v.findViewById(R.id.tvBoardContent);
        butMore = v.findViewById(R.id.butMore);

        // The attached-item frame, its image and the loading indicator are looked up
        // unconditionally. If the inflated layout lacks one of these ids, findViewById returns
        // null for that field.
        flAddedItem = v.findViewById(R.id.flAddedItem);
        ivAddedItem = (ImageView) v.findViewById(R.id.ivAddedItem);
        pbLoading = v.findViewById(R.id.pbLoading);
    }
}
