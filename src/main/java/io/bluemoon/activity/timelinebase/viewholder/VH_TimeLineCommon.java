/*
 * Builds the shared frame of a timeline row and finds its common views. Each row kind subclasses
 * it, passes its own content layout to inflate and looks up its extra views in the same tree. The
 * frame is listitem_timeline, and the content layout is placed inside its flItem container, so one
 * findViewById pass over the returned view reaches both parts.
 */
package io.bluemoon.activity.timelinebase.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

/**
 * The parts every timeline row has: writer, time, text, counts and buttons. The content of a row
 * kind goes into flItem.
 */
public class VH_TimeLineCommon extends RecyclerView.ViewHolder {
    public View flItem, butLike, llMessageTop, butScrap, butShare, butMore, vLikeCommentCount;
    public TextView tvMultiContentsCount, tvUserID, tvRegistTime, tvLikeCount, tvCommentCount, tvShareCount,
            tvBoardContent, tvReadMore;
    public ImageView ivUser, ivMore, ivLike, ivAlarmMute, ivMsgFlag;

    /**
     * v must come from inflate or carry the same ids. The lookups run once per holder, so binding
     * code reuses these references every time the holder is recycled.
     */
    public VH_TimeLineCommon(View v) {
        super(v);
        flItem = v.findViewById(R.id.flItem);
        butLike = v.findViewById(R.id.butLike);
        llMessageTop = v.findViewById(R.id.llMessageTop);
        butScrap = v.findViewById(R.id.butScrap);
        butShare = v.findViewById(R.id.butShare);
        butMore = v.findViewById(R.id.butMore);
        vLikeCommentCount = v.findViewById(R.id.vLikeCommentCount);
        tvMultiContentsCount = (TextView) v.findViewById(R.id.tvMultiContentsCount);
        tvUserID = (TextView) v.findViewById(R.id.tvUserID);
        tvRegistTime = (TextView) v.findViewById(R.id.tvRegistTime);
        tvLikeCount = (TextView) v.findViewById(R.id.tvLikeCount);
        tvCommentCount = (TextView) v.findViewById(R.id.tvCommentCount);
        tvShareCount = (TextView) v.findViewById(R.id.tvShareCount);
        tvBoardContent = (TextView) v.findViewById(R.id.tvBoardContent);
        tvReadMore = (TextView) v.findViewById(R.id.tvReadMore);
        ivUser = (ImageView) v.findViewById(R.id.ivUser);
        ivMore = (ImageView) v.findViewById(R.id.ivMore);
        ivLike = (ImageView) v.findViewById(R.id.ivLike);
        ivAlarmMute = (ImageView) v.findViewById(R.id.ivAlarmMute);
        ivMsgFlag = (ImageView) v.findViewById(R.id.ivMsgFlag);
    }

    /**
     * The common row with the given content layout inside its flItem.
     */
    protected static View inflate(ViewGroup parent, int contentLayout) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false here because the RecyclerView attaches the row itself; the content
        // layout below is instead attached straight into flItem with true.
        View v = inflater.inflate(R.layout.listitem_timeline, parent, false);
        inflater.inflate(contentLayout, (FrameLayout) v.findViewById(R.id.flItem), true);
        return v;
    }
}
