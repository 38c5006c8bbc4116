/*
 * Shows and pages through the comments on one picture, which arrives as an ArtistImageDTO in the
 * arguments. onActivityCreated wires the RecyclerView, swipe-to-refresh and a CommentHelper, then
 * loads comments only when the picture differs from the last one loaded. refreshCommentList resets
 * paging with a fresh RequestBundle, and getCommentList fetches one page. addCommentCount keeps
 * the picture's comment count, the header text and a running net change in step. allowBackPressed
 * uses that change to flag the image viewer and image list fragments for a refresh.
 */
package io.bluemoon.activity.artistlist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.RedrawManager;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataSelectingListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.MessageBaseDTO;
import io.bluemoon.helper.CommentHelper;
import io.bluemoon.utils.L;

import java.util.ArrayList;

public class Fm_CommentList extends FragmentWithAllowBackPressed implements RedrawManager {
    private RecyclerView lvComment;
    protected ArtistImageDTO mArtistImageDTO;
    AdapterComment adapterComment;
    TextView tvCommentHeader, tvCommentHeaderCount;
    RequestBundle<CommentDTO> requestBundle;
    CommentHelper commentHelper;

    /**
     * Net number of comments added while this picture was open. A nonzero value on back press
     * marks the other fragments as needing a refresh.
     */
    int commentCountChange = 0;
    private SwipeRefreshLayout swipeLayout;
    /**
     * imageIndex of the picture whose comments are loaded; 0 means none, which forces the next
     * load.
     */
    int lastParentIndex = 0;

    public Fm_CommentList() {
        super(R.layout.fm_picture_commentlist);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        commentHelper = new CommentHelper(this, CommentDTO.MessageType.Picture, new CommentHelper.AddCommentListener() {
            @Override
            public void onSuccess() {
                addCommentCount(1);
                refreshCommentList(true);
            }
        });
        lvComment = (RecyclerView) getView().findViewById(R.id.lvComment);
        lvComment.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCommentList(true);
            }
        });
        adapterComment = new AdapterComment(getRealActivity(), this, lvComment);
        lvComment.setAdapter(adapterComment);
        requestBundle = new RequestBundle<CommentDTO>(this.getActivity(), lvComment, adapterComment);
        // A set isReset flag empties the comment input once, and the flag is then cleared.
        if (isReset) {
            isReset = false;
            commentHelper.etComment.setText("");
        }

        // The send button starts disabled; butInput may be null, so it is checked first.
        if (commentHelper.butInput != null) {
            commentHelper.butInput.setEnabled(false);
        }
        // reload only when a different image is shown
        if (mArtistImageDTO != null && mArtistImageDTO.imageIndex != lastParentIndex) {
            lastParentIndex = mArtistImageDTO.imageIndex;
            commentCountChange = 0;
            addCommentCount(0);
            refreshCommentList(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper is shown for the loaded picture's index and is hidden before the base pause
        // runs.
        commentHelper.show(lastParentIndex);
    }

    @Override
    public void onPause() {
        commentHelper.hide();
        super.onPause();
    }

    @Override
    public void setThrowArguments(Bundle args) {
        // Only the picture DTO is read here; the loading and count logic all depend on it.
        mArtistImageDTO = (ArtistImageDTO) args.getParcelable(ArtistImageDTO.CLASS_NAME);
    }

    @Override
    public void initViews(LayoutInflater inflater, View v) {
        this.tvCommentHeader = (TextView) v.findViewById(R.id.tvCommentHeader);
        this.tvCommentHeaderCount = (TextView) v.findViewById(R.id.tvCommentHeaderCount);
    }

    public void refreshCommentList(boolean isReset) {
        // A reset empties the adapter and replaces the RequestBundle, so paging starts from the
        // first page instead of after the last loaded comment.
        if (isReset) {
            clearCommentList();
            requestBundle = new RequestBundle<CommentDTO>(this.getActivity(), lvComment, adapterComment);
        }
        getCommentList();
    }

    public void getCommentList() {
        // Nothing is requested once the fragment is detached from its activity. The URL is built
        // from the artist ID, the picture index and the bundle, whose lastTargetID carries the
        // paging position.
        if (getActivity() != null) {
            String url = InitUrlHelper.getCommentList(getRealActivity()
                    .getArtistID(), CommentDTO.MessageType.Picture, mArtistImageDTO.imageIndex, requestBundle);
            L.p("url : " + url);
            RequestArrayData.get()
                    .request(InitUrlHelper.getCommentList(getRealActivity()
                                    .getArtistID(), CommentDTO.MessageType.Picture, mArtistImageDTO.imageIndex, requestBundle),
                            requestBundle, new RequestArrayDataSelectingListener<CommentDTO>() {
                                @Override
                                public Object OnParseData(ArrayList<CommentDTO> arrTemp, String rawJson) {
                                    return ParseHelper.getCommentList(arrTemp, rawJson);
                                }

                                @Override
                                public void OnDownloadSuccess(RequestBundle<CommentDTO> requestBundle, ArrayList<CommentDTO> arrTemp, Object additionalDataFromParsing) {
                                    if (arrTemp.size() == 0) {
                                        addCommentCount(0);
                                    } else {
                                        // The ID of the last comment in the page is stored, so the
                                        // next getCommentList continues after it.
                                        requestBundle.lastTargetID = arrTemp.get(arrTemp.size() - 1).commentID;
                                        // The header is redrawn from the picture's total comment
                                        // count.
                                        addCommentCount(0);
                                    }
                                }

                                @Override
                                public boolean isRemoveCondition(CommentDTO item) {
                                    // Comments from users whom the local database marks as denied
                                    // are dropped from the page.
                                    return DBHandler.getInstance().isDenyUser(item.userID);
                                }

                                @Override
                                public void onRemovedAllData() {
                                    // When filtering leaves nothing, another page is requested at
                                    // once.
                                    getCommentList();
                                }
                            });
        }
    }

    public void clearCommentList() {
        if (requestBundle != null) {
            requestBundle.clearAdapter();
        }
    }

    @Override
    protected FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity) getActivity();
    }

    @Override
    public void redrawSingleRow(MessageBaseDTO messageDTO) {
    }

    @Override
    public void notifyAllDataSetChanged(MessageBaseDTO messageDTO) {
        // Any message change triggers a redraw of the whole list; redrawSingleRow does nothing.
        adapterComment.notifyDataSetChanged();
    }

    public void addCommentCount(int add) {

        if (mArtistImageDTO != null) {
            // The new total is written back to the DTO. For example, a count of 3 with add 1 gives
            // 4, a header of "4" and a commentCountChange of 1. An add of 0 only redraws the
            // header, and a total of 0 shows an empty header.
            int commentCount = mArtistImageDTO.commentCount;
            commentCount += add;
            commentCountChange += add;
            try {
                mArtistImageDTO.commentCount = commentCount;
                if (commentCount == 0) {
                    tvCommentHeaderCount.setText("");
                } else {
                    tvCommentHeaderCount.setText("" + commentCount);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean allowBackPressed() {
        // After the optional flagging, the list is cleared and true is returned in every case.
        // Resetting lastParentIndex to 0 forces a full reload the next time the fragment is shown.
        if (getRealActivity() != null && commentCountChange != 0) {
            Fm_FullImageVp fm_FullImageVp = (Fm_FullImageVp) getRealActivity().getFragment(Fm_FullImageVp.class);
            fm_FullImageVp.isLikeCommentShareCountChanged = true;
            Fm_ImageList fm_ImageList = (Fm_ImageList) getRealActivity().getFragment(Fm_ImageList.class);
            fm_ImageList.isNeedNotifyDataSetChanged = true;
        }
        lastParentIndex = 0;
        clearCommentList();
        return true;
    }

    @Override
    public void onDeletedMyMessage(MessageBaseDTO messageDTO) {
    }

}
