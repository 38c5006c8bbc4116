/*
 * Shows one talk. The argument copy supplies the id, loadTalk fetches the full talk, and show
 * rebuilds the adapter: the header holder, one header item per content piece, then comments that
 * CommentHelper pages in through the RequestBundle. CommentHelper also runs the comment bar, shown
 * on resume and hidden on pause. It reports each added comment, so the reply count goes up and
 * comments reload from the start; a deleted comment lowers the count. After a delete or block from
 * the more menu, leaveToBoard marks the board for reset and goes back.
 */
package io.bluemoon.activity.talk;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.Fm_MessageFullImg;
import io.bluemoon.activity.timelinebase.MoreDialogBase;
import io.bluemoon.activity.timelinebase.RedrawManager;
import io.bluemoon.activity.write.UpdateTalkActivity;
import io.bluemoon.base.AdapterJsonContentWithComment;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.MessageBaseDTO;
import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.dialog.TalkMoreDialog;
import io.bluemoon.helper.CommentHelper;
import io.bluemoon.helper.SNSShareHelper;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DialogUtil;

/**
 * One talk ("TalkDTO.NAME"; only its talkID is needed): its title and body, then its comments with
 * the comment bar. The talk is read again from the server when shown and when the screen comes
 * back from another one (an edit).
 */
public class Fm_TalkDetail extends Fm_TalkBase implements RedrawManager {
    /**
     * Replaced by each successful load. Until then only its talkID is read, for the request and
     * for the comment bar.
     */
    private TalkDTO talkDTO;
    private RecyclerView lvDetail;
    private SwipeRefreshLayout swipeLayout;
    private CommentHelper commentHelper;
    private TalkDetailAdapter adapter;
    private RequestBundle<CommentDTO> requestBundle;
    private VH_TalkHeader vhHeader;

    public Fm_TalkDetail() {
        super(R.layout.fm_talk_detail);
    }

    @Override
    protected void setThrowArguments(Bundle args) {
        // Arguments without a talk leave the current talkDTO as it is.
        TalkDTO dto = args.getParcelable(TalkDTO.NAME);
        if (dto != null)
            talkDTO = dto;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        lvDetail = (RecyclerView) v.findViewById(R.id.lvDetail);
        lvDetail.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeLayout.setOnRefreshListener(this);
        // The header holder is inflated once and reused by every show(), so its views and
        // listeners persist across reloads.
        vhHeader = new VH_TalkHeader(inflater.inflate(R.layout.listitem_talk_header, lvDetail, false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Helper, adapter and bundle are built only while isReset is set. The adapter's
        // constructor takes commentHelper, so the helper must be created first.
        if (isReset) {
            isReset = false;
            commentHelper = new CommentHelper(this, CommentDTO.MessageType.Talk, new CommentHelper.AddCommentListener() {
                @Override
                public void onSuccess() {
                    // A new comment raises the local count and redraws the header without
                    // refetching the talk, then reloads the comments from the first page.
                    talkDTO.replyCount++;
                    vhHeader.show(talkDTO);
                    refreshComments();
                }
            });
            adapter = new TalkDetailAdapter();
            lvDetail.setAdapter(adapter);
            requestBundle = new RequestBundle<>(getActivity(), lvDetail, adapter);
        }
        // The talk is fetched each time the activity is created, not only when the helpers were
        // rebuilt.
        loadTalk();
    }

    @Override
    public void onResume() {
        super.onResume();
        getRealActivity().setTitle(R.string.talk);
        // Uses the current talkDTO's id, which before the first load is the argument copy's.
        commentHelper.show(talkDTO.talkID);
    }

    @Override
    public void onPause() {
        super.onPause();
        commentHelper.hide();
    }

    @Override
    public void onRefresh() {
        loadTalk();
    }

    private void loadTalk() {
        RequestData.get().request(InitUrlHelper.getTalk(talkDTO.talkID), new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                // The fragment may be detached when the response arrives, and then the result is
                // dropped.
                if (getActivity() == null)
                    return;
                TalkDTO dto = ParseHelper.getTalk(rawJson);
                // A talk that does not parse is treated as deleted: a toast, then the user is sent
                // back.
                if (dto == null) {
                    DialogUtil.getInstance().showToast(getActivity(), R.string.deletedTalk);
                    getActivity().onBackPressed();
                } else {
                    talkDTO = dto;
                    show();
                }
            }

            @Override
            public void OnThreadEnd() {
                // Posted through the fragment's handler so the spinner is changed on that
                // handler's thread.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * The header, then the talk's contents as further headers, then its comments as the body.
     */
    private void show() {
        // Emptied first so a reload does not add a second copy of the header and contents.
        adapter.clear(true);
        // The header holder is registered under view type 1041.
        adapter.addHeaderViewHolder(1041, vhHeader);
        for (Content content : talkDTO.getContents()) {
            adapter.addHeaderItem(content.getViewType(), content);
        }
        vhHeader.show(talkDTO);
        // New comments from the bar are attached to this talk id, set before the comment list
        // loads.
        commentHelper.setParentID(talkDTO.talkID);
        refreshComments();
    }

    private void refreshComments() {
        // Paging starts over and the next comment page replaces the old comment rows, as on the
        // board.
        requestBundle.reset(false, false);
        requestBundle.isClearAdapter_BeforeAddAllList_Once = true;
        commentHelper.requestCommentList(talkDTO.talkID, lvDetail, requestBundle);
    }

    @Override
    protected FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity) getActivity();
    }

    @Override
    public void onDeletedMyMessage(MessageBaseDTO messageDTO) {
    }

    @Override
    public void redrawSingleRow(MessageBaseDTO messageDTO) {
    }

    @Override
    public void notifyAllDataSetChanged(MessageBaseDTO messageDTO) {
        // Any redraw request redraws the whole adapter; the given message is not looked at.
        adapter.notifyDataSetChanged();
    }

    private class TalkDetailAdapter extends AdapterJsonContentWithComment {
        TalkDetailAdapter() {
            super(getRealActivity(), commentHelper, Fm_TalkDetail.this, lvDetail);
        }

        @Override
        public void preLoadComment(int position) {
            // Binding any of the last nine positions asks for the next comment page if the bundle
            // allows. e.g. with getItemCount() 50, positions 41 to 49 qualify.
            if (position > getItemCount() - 10 && requestBundle.isCanGetData())
                commentHelper.requestCommentList(talkDTO.talkID, lvDetail, requestBundle);
        }

        @Override
        public void onDeleteComment(CommentDTO commentDTO) {
            // The count is lowered locally and the header redrawn, without refetching the talk.
            talkDTO.replyCount--;
            vhHeader.show(talkDTO);
        }

        @Override
        public View.OnClickListener onImageClicked(final ContentImage contentImage) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fm_MessageFullImg.replaceFragment(getRealActivity(), contentImage);
                }
            };
        }
    }

    /**
     * The talk's title, category, time and reply count, with the share button and the more menu:
     * edit and delete for one's own talk, block for another's.
     */
    private class VH_TalkHeader extends RecyclerView.ViewHolder {
        TextView tvTitle, tvCategory, tvDate, tvReplyCount;
        View vAnonymity, butMore, butShare;

        VH_TalkHeader(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvCategory = (TextView) v.findViewById(R.id.tvCategory);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvReplyCount = (TextView) v.findViewById(R.id.tvReplyCount);
            vAnonymity = v.findViewById(R.id.vAnonymity);
            butMore = v.findViewById(R.id.butMore);
            butShare = v.findViewById(R.id.butShare);
        }

        void show(final TalkDTO dto) {
            tvTitle.setText(dto.title);
            // The category's title string is shown in brackets, e.g. "[title]".
            tvCategory.setText("[" + getString(dto.talkCategory.getTitleID()) + "]");
            // registTime is parsed with the pattern yyyy-MM-dd HH:mm:ss.S and converted from GMT
            // into the yyyy.MM.dd HH:mm display form.
            tvDate.setText(DateUtil.convertDateTimeFromGMT("yyyy-MM-dd HH:mm:ss.S", "yyyy.MM.dd HH:mm", dto.registTime));
            tvReplyCount.setText(String.valueOf(dto.replyCount));
            vAnonymity.setVisibility(dto.anonymous ? View.VISIBLE : View.GONE);
            // Listeners are set again on each show so they capture the dto just shown, not an
            // earlier one.
            butShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the host activity to be a FandomBaseActivityForShare.
                    SNSShareHelper.getInstance().shareTalk((FandomBaseActivityForShare) getRealActivity(), dto);
                }
            });
            butMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ownership is checked at click time by comparing the writer's userID with the
                    // signed-in user.
                    if (MainUserCtrl.getInstance().isMe(dto.userID)) {
                        TalkMoreDialog.showMyTalk(getRealActivity(), dto, new TalkMoreDialog.MyTalkMoreDialogListener() {
                            @Override
                            public void onDelete() {
                                leaveToBoard();
                            }

                            @Override
                            public void onEditButtonClicked() {
                                // The edit screen covers this one, so on return Fm_TalkBase's
                                // onStart calls onRefresh and the talk is loaded again.
                                UpdateTalkActivity.startActivityForResult(getRealActivity(), dto);
                            }
                        });
                    } else {
                        TalkMoreDialog.showTalk(getRealActivity(), dto, new MoreDialogBase.BlockUserListener() {
                            @Override
                            public void onBlockuserButtonClicked() {
                                leaveToBoard();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Back to the board, which reads its list again as it comes back.
     */
    private void leaveToBoard() {
        // The flag must be set before going back. The board's onActivityCreated then clears it and
        // loads from the first page, so the deleted talk or the blocked user's talks drop out.
        getRealActivity().getFragment(Fm_TalkBoard.class).isReset = true;
        getActivity().onBackPressed();
    }
}
