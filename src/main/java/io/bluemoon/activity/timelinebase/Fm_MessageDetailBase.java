/*
 * Shows one message in detail: a header (author row, the message's content items and a
 * like/comment/share bar) followed by its comments, in a RecyclerView inside a SwipeRefreshLayout.
 * The message arrives as a parcelable argument, and show() builds the views at most once per
 * message ID, either straight from that copy or after fetching a fresh copy from the server.
 * Comments are paged in by CommentHelper through a RequestBundle that binds the list to its
 * adapter. Like, share and reply counts changed here are written back into mMessageDTO, and the
 * host TimeLineBaseActivity is asked to redraw the matching row. The setup in onActivityCreated
 * runs only while isReset is set, and the lifecycle methods after it use the commentHelper created
 * there.
 */
package io.bluemoon.activity.timelinebase;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import io.bluemoon.activity.scrap.ScrapActivity;
import io.bluemoon.activity.write.UpdateMessageActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.ReactionDTO;
import io.bluemoon.db.dto.ScrapItemDTO;
import io.bluemoon.db.dto.ServerMessageDTO;
import io.bluemoon.dialog.PostMoreDialog;
import io.bluemoon.dialog.PostMoreDialogListener;
import io.bluemoon.helper.CommentHelper;
import io.bluemoon.helper.IMNativeAdHelper;
import io.bluemoon.helper.InsertReaction;
import io.bluemoon.helper.SNSShareHelper;
import io.bluemoon.helper.ToolTipHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.SnsType;
import io.bluemoon.viewholder.VH_EmptyBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor takes a target argument instead of having no arguments, which lint's fragment
 * check reports; this annotation turns that check off.
 */
@SuppressLint("ValidFragment")
public class Fm_MessageDetailBase extends FragmentWithAllowBackPressed implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public CommentHelper commentHelper;
    public RecyclerView lvDetailMsg;
    public AdapterMessageDetail lvDetailMsgAdapter;
    public boolean isSetTitleToFandomName = false;
    public boolean isFullScreen = false;
    /**
     * Static, so one value is shared by every instance. It holds the ID of the message on screen
     * while resumed and is zero while paused or after back is pressed.
     */
    public static long mMsgNum = 0;
    /**
     * ID of the message whose views show() last built. If show() sees the same ID again it does
     * nothing; setting this to zero lets the next show() rebuild.
     */
    long lastParentMessageNum = 0;
    /**
     * Keeps mMsgNum across a pause, because onPause zeroes the static field and onResume restores
     * it from here.
     */
    private long msgNumBackup = 0;
    /**
     * Paging state for the comment list: the adapter it fills, isRefreshing, isEndOfList and the
     * one-time clear flag. It is created only in the isReset branch of onActivityCreated.
     */
    public RequestBundle<CommentDTO> requestBundle;
    public MessageDTO mMessageDTO;
    /**
     * Taken from the "refreshHeader" argument. The next show() uses it once and then clears it.
     */
    protected boolean startWithRefreshHeader;
    /**
     * Sent with each comment request under the key "target".
     */
    private int target;
    private VH_HeaderBottom vhHeaderBottom;
    private VH_HeaderTop vhHeaderTop;
    private IMNativeAdHelper.IMNativeAdDTO imNativeAdDTO;
    /**
     * Blank footer boxes, built with heights 300 and 150. addEmptyFooter uses the taller box when
     * the message has no comments.
     */
    VH_EmptyBox vh300, vh150;
    private SwipeRefreshLayout swipeLayout;

    public Fm_MessageDetailBase(int target) {
        super(R.layout.fm_board_detail);
        this.target = target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both boxes are created once per fragment instance and reused as the footer on every
        // setAllViews.
        vh300 = VH_EmptyBox.create(LayoutInflater.from(getContext()), lvDetailMsg, 300,
                R.drawable.common_cell_box_no_padding_fcfafa);
        vh150 = VH_EmptyBox.create(LayoutInflater.from(getContext()), lvDetailMsg, 150,
                R.drawable.common_cell_box_no_padding_fcfafa);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // isReset comes from the superclass. Clearing it here means the adapter, item decoration,
        // tooltip and listeners are created only once, so repeated onActivityCreated calls do not
        // stack a second decoration or listener.
        if (isReset) {
            isReset = false;
            // When posting a comment succeeds: the reply label goes up by one, the bundle is reset
            // while the adapter is kept, and the comment list is requested with the clear-once
            // flag set, so the next page replaces the old rows.
            commentHelper = new CommentHelper(this, CommentDTO.MessageType.Board,
                    new CommentHelper.AddCommentListener() {
                @Override
                public void onSuccess() {
                    addReplyCount(1);
                    clear(false);
                    startAutoRefresh(true);
                }
            });
            // Ties new comments to this message's ID. mMessageDTO must already have been set from
            // the arguments at this point.
            commentHelper.setParentID(mMessageDTO.messageID);
            commentHelper.etComment.setText("");
            commentHelper.etComment.addMentionWatcher(new MentionsEditText.MentionWatcher() {
                @Override
                public void onMentionAdded(Mentionable mention, String text, int start, int end) {

                }

                @Override
                public void onMentionDeleted(Mentionable mention, String text, int start, int end) {

                }

                @Override
                public void onMentionPartiallyDeleted(Mentionable mention, String text, int start, int end) {

                }
            });

            lvDetailMsgAdapter = new AdapterMessageDetail(getRealActivity(), this, lvDetailMsg);
            lvDetailMsg.setAdapter(lvDetailMsgAdapter);
            // The row whose view ID is wrapMessageButtons gets a negative top offset of 70 dp,
            // which pulls it up over the item above. At a density of 2.0 the overlap is 140 px.
            lvDetailMsg.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (view.getId() == R.id.wrapMessageButtons) {
                        outRect.top = 0 - (int) DimUtil.getPxByDp(getRealActivity(), 70);
                    }
                }
            });
            // show tool tip
            FandomHandler.with(this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    View butScrap;
                    if ((butScrap = getView().findViewById(R.id.butScrap)) != null) {
                        ToolTipHelper.getInstance().show(getRealActivity(),
                                butScrap, R.string.tutorial_scrap_title,
                                R.string.tutorial_scrap_desc, R.id.toolTipRootForMessageButton);
                    }
                }
            }, 1000);

            requestBundle = new RequestBundle<>(getActivity(),
                    lvDetailMsg, lvDetailMsgAdapter);
            requestBundle.put("target", target);

            View butRefresh = getView().findViewById(R.id.butRefresh);
            butRefresh.setVisibility(View.VISIBLE);
            butRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is ignored while a load is in progress or the spinner is already
                    // showing, so two refreshes cannot overlap. Otherwise the tap shows the
                    // spinner and runs the same onRefresh as a swipe.
                    boolean isRefreshing = requestBundle.isRefreshing || swipeLayout.isRefreshing();
                    if (!isRefreshing) {
                        swipeLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
            });

        }
        // Runs on every onActivityCreated, outside the isReset guard.
        getRealActivity().addAds((ViewGroup) getView().findViewById(R.id.ads)); //광고

        show();
    }

    @Override
    protected void setThrowArguments(Bundle args) {
        // If the Bundle has no MessageDTO, the message, ID fields and refresh flag all keep their
        // earlier values.
        mMessageDTO = args.getParcelable(MessageDTO.CLASS_NAME);
        if (mMessageDTO != null) {
            mMsgNum = mMessageDTO.messageID;
            msgNumBackup = mMsgNum;
            startWithRefreshHeader = args.getBoolean("refreshHeader");
        }
    }

    /**
     * Points an existing fragment at the message in args. The views are rebuilt only if its ID
     * differs from lastParentMessageNum.
     */
    public void refreshView(Bundle args) {
        setThrowArguments(args);
        show();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isSetTitleToFandomName) {
            setTitleToFandomName();
        }
        // A non-zero backup means a pause came first, so the saved ID is restored into the static
        // field. A zero backup happens after allowBackPressed, and then the message's own ID is
        // used.
        if (msgNumBackup != 0) {
            mMsgNum = msgNumBackup;
            commentHelper.show(mMsgNum);
        } else {
            commentHelper.show(mMessageDTO.messageID);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setTitleToFandomName() {
        String fandomName = getRealActivity().getFandomName();
        if (fandomName != null)
            getRealActivity().setTitle(StringUtil.removeParenthesisAfter(fandomName));
    }

    /**
     * Hides the comment input and moves the message ID into the backup. Zeroing the static mMsgNum
     * means no shown message is recorded while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        commentHelper.hide();
        msgNumBackup = mMsgNum;
        mMsgNum = 0;
        if (imNativeAdDTO != null) {
            imNativeAdDTO = null;
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        lvDetailMsg = (RecyclerView) v.findViewById(R.id.lvDetailMsg);
        lvDetailMsg.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(getActivity().getResources().getIntArray(R.array.swipeRefreshColors));
        swipeLayout.setOnRefreshListener(this);
    }

    /**
     * Zeroes TimeLineBaseActivity.iNotiCount, creates the adapter if it is missing and points the
     * bundle at it, then resets the bundle, passing withAdapter through. If anything throws, the
     * host activity is finished.
     */
    public void clear(boolean withAdapter) {
        try {
            TimeLineBaseActivity.iNotiCount = 0;
            if (lvDetailMsgAdapter == null) {
                lvDetailMsgAdapter = new AdapterMessageDetail(getRealActivity(), this, lvDetailMsg);
                lvDetailMsg.setAdapter(lvDetailMsgAdapter);
                requestBundle.adapter = lvDetailMsgAdapter;
            }
            requestBundle.reset(withAdapter, false);
        } catch (Throwable e) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * The two header holders are built together. If either one is null, both are inflated again
     * and the like, share and scrap buttons are routed to this fragment's onClick.
     */
    private void initHeaderViewHolder() {
        if (CommonUtil.hasNull(vhHeaderTop, vhHeaderBottom)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            vhHeaderTop = new VH_HeaderTop(
                    inflater.inflate(R.layout.listitem_message_header, lvDetailMsg, false));
            vhHeaderBottom = new VH_HeaderBottom(
                    inflater.inflate(R.layout.listitem_message_footer_new, lvDetailMsg, false));
            vhHeaderBottom.butLike.setOnClickListener(this);
            vhHeaderBottom.butShare.setOnClickListener(this);
            vhHeaderBottom.butScrap.setOnClickListener(this);
        }
    }

    /**
     * Returns early if there is no activity, no showHelper or no message. Otherwise it adds, in
     * order, the top holder as view type 1031, one header item per content entry in message order,
     * and the bottom holder as view type 1032.
     */
    private void addHeaderView() {
        if (getActivity() == null
                || getRealActivity().showHelper == null
                || mMessageDTO == null) {
            return;
        }

        initHeaderViewHolder();

        reloadLike_Reply_Share_Time();

        vhHeaderBottom.llHeaderButtons.setVisibility(View.VISIBLE);

        getRealActivity().showHelper.alarmOffViewCheck(vhHeaderTop.ivAlarmMute, mMessageDTO);

        // A positive starID marks a star's SNS post, which gets the SNS icon and a disabled
        // options button. Any other value is treated as an ordinary user's post.
        if (mMessageDTO.starID > 0) {
            setStarSnsContent();
        } else {
            setUserContent();
        }

        getRealActivity().setUserClickListener(vhHeaderTop.tvUserID, mMessageDTO);
        GlideHelper.displayProfile_M(getActivity(), mMessageDTO.userImg, vhHeaderTop.ivUser);
        lvDetailMsgAdapter.addHeaderViewHolder(1031, vhHeaderTop);
        lvDetailMsg.scrollToPosition(0);
        for (Content content : mMessageDTO.getContents()) {
            lvDetailMsgAdapter.addHeaderItem(content.getViewType(), content);
        }
        lvDetailMsgAdapter.addHeaderViewHolder(1032, vhHeaderBottom);
    }

    /**
     * Sets the relative posting time, then calls each add*Count with 0. That redraws the three
     * labels from mMessageDTO without changing any count.
     */
    private void reloadLike_Reply_Share_Time() {
        String regTime = mMessageDTO.registTime;

        regTime = DateUtil.calculateRegTimeToNowAtGmt(regTime, getActivity());
        if (regTime != null && vhHeaderTop != null) {
            vhHeaderTop.tvRegistTime.setText(regTime);
        }

        addLikeCount(0);
        addReplyCount(0);
        addShareCount(0);
    }

    /**
     * The selected state and the filled or outline heart both follow mMessageDTO.isLiked.
     */
    private void printLikeIcon() {
        if (mMessageDTO.isLiked) {
            vhHeaderBottom.tvLikeCount.setSelected(true);
            vhHeaderBottom.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_timeline_heart_color, 0, 0, 0);
        } else {
            vhHeaderBottom.tvLikeCount.setSelected(false);
            vhHeaderBottom.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_timeline_heart, 0, 0, 0);
        }
    }

    /**
     * If the author's userID equals the logged-in user's userIndex, the name gets the own-post
     * colour and the options dialog offers delete and edit. For anyone else the dialog offers
     * blocking the user and alarm settings.
     */
    private void setUserContent() {
        vhHeaderTop.ivMore.setImageResource(R.drawable.but_post_option_selector);

        vhHeaderTop.tvUserID.setText(mMessageDTO.userName);
        long userIndex = mMessageDTO.userID;
        getRealActivity().setUserClickListener(vhHeaderTop.ivUser, mMessageDTO);
        if (userIndex == MainUserCtrl.getInstance().userInfo.userIndex) {
            vhHeaderTop.tvUserID.setTextColor(getActivity().getResources().getColor(R.color.myPostName));
            vhHeaderTop.butMore.setClickable(true);
            vhHeaderTop.butMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostMoreDialog.showMyPost(getRealActivity(), mMessageDTO, getRealActivity(),
                            new PostMoreDialogListener() {
                        @Override
                        public void onDelete() {
                            // The host is told about the deletion before the fragment leaves
                            // through back navigation. Both steps are skipped if the fragment is
                            // no longer attached.
                            if (getActivity() != null) {
                                getRealActivity().onDeletedMyMessage(mMessageDTO);
                                getActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onEditButtonClicked() {
                            if (getActivity() != null) {
                                UpdateMessageActivity.startActivityForResult(getRealActivity(), mMessageDTO);
                            }
                        }

                        @Override
                        public void onAlarmStatusChanged(int isAlarmOff) {
                            OnAlarmOffClicked_Local(isAlarmOff);
                        }
                    });
                }
            });
        } else {
            vhHeaderTop.tvUserID.setTextColor(getActivity().getResources().getColor(R.color.black));
            vhHeaderTop.butMore.setClickable(true);
            vhHeaderTop.butMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostMoreDialog.showPost(getRealActivity(), mMessageDTO, getRealActivity(),
                            new PostMoreDialogListener() {
                        @Override
                        public void onBlockuserButtonClicked() {
                            getActivity().onBackPressed();
                        }

                        @Override
                        public void onAlarmStatusChanged(int isAlarmOff) {
                            OnAlarmOffClicked_Local(isAlarmOff);
                        }
                    });
                }
            });
        }
    }

    /**
     * A status of -1 shows the mute icon. 0 and every other value hide it.
     */
    private void OnAlarmOffClicked_Local(int alarmStatus) {
        switch (alarmStatus) {
            case -1:
                vhHeaderTop.ivAlarmMute.setVisibility(View.VISIBLE);
                break;
            case 0:
            default:
                vhHeaderTop.ivAlarmMute.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The SNS type is derived from userName, and that value sets both the gray icon and the
     * displayed star name.
     */
    private void setStarSnsContent() {
        SnsType snsType = SnsType.fromString(mMessageDTO.userName);
        vhHeaderTop.ivMore.setImageResource(snsType.getIcon_Gray());
        getRealActivity().showHelper.setStarName(vhHeaderTop.tvUserID, mMessageDTO.userName, snsType);
        vhHeaderTop.butMore.setClickable(false);
    }

    /**
     * Stores the count, then redraws the message's row in the host list. Any exception, such as a
     * null activity, is caught here, so the stored count stays updated even if the redraw fails.
     */
    private void replyCountChange(int count) {
        try {
            mMessageDTO.replyCount = count;
            getRealActivity().redrawSingleRow(mMessageDTO);
        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as replyCountChange, applied to likeCount.
     */
    private void likeCountChange(int count) {
        try {
            mMessageDTO.likeCount = count;
            getRealActivity().redrawSingleRow(mMessageDTO);
        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as replyCountChange, applied to shareCount.
     */
    private void shareCountChange(int count) {
        try {
            mMessageDTO.shareCount = count;
            getRealActivity().redrawSingleRow(mMessageDTO);
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the message again by its ID. If the message or the activity is null, the spinner is
     * stopped and no request is made.
     */
    public void reloadAllViews(final boolean isClearAdapter_BeforeAddAllList_Once,
                               final boolean isJustReloadLike_Reply_Time) {
        if (CommonUtil.hasNull(mMessageDTO, getRealActivity())) {
            swipeLayout.setRefreshing(false);
            return;
        }
        String url = InitUrlHelper.getMessage(mMessageDTO.messageID);

        RequestData.get().request(url, new RequestDataListener() {

            @Override
            public void OnDownloadComplete(String result, String rawString) {
                // A JSON failure leaves dto null, and then the response is dropped without
                // touching any view.
                MessageDTO dto = null;
                JSONObject obj;
                try {
                    obj = new JSONObject(rawString);
                    if (obj != null) {
                        dto = JSonMessageUtil.convertServerMsg(ServerMessageDTO
                                .parse(obj.getJSONObject("Message")));
                    }
                } catch (JSONException e) {
                }
                if (dto != null) {
                    // Counts are compared before mMessageDTO is replaced, so the host row is
                    // redrawn only when the server's reply or like count differs from the local
                    // one.
                    if (dto.replyCount != mMessageDTO.replyCount) {
                        replyCountChange(dto.replyCount);

                    }
                    if (dto.likeCount != mMessageDTO.likeCount) {
                        likeCountChange(dto.likeCount);
                    }
                    mMessageDTO = dto;
                    if (getActivity() != null) {
                        // When true, as on refresh, only the header labels and the comment list
                        // are reloaded. When false, setAllViews rebuilds the whole list from the
                        // new copy.
                        if (isJustReloadLike_Reply_Time) {
                            reloadLike_Reply_Share_Time();
                            startAutoRefresh(isClearAdapter_BeforeAddAllList_Once);
                        } else {
                            setAllViews(isClearAdapter_BeforeAddAllList_Once);
                        }
                    }
                }
            }
        });
    }

    /**
     * Example: likeCount 4 and add 1 gives likeCountChange(5), which stores 5, and the label then
     * reads "5". A count of 0 shows the plain "like" string instead. An add of 0 only redraws.
     * This is the only counter that also stops when the fragment is detached.
     */
    public void addLikeCount(int add) {
        if (vhHeaderBottom == null || vhHeaderBottom.tvLikeCount == null || mMessageDTO == null || isDetached())
            return;

        int likeCount = mMessageDTO.likeCount;
        if (add != 0) {
            likeCount += add;
            likeCountChange(likeCount);
        }
        // Reads the field again instead of the local variable. That works because the change
        // method stores the new value before anything else.
        if (mMessageDTO.likeCount == 0) {
            vhHeaderBottom.tvLikeCount.setText(R.string.like);
        } else {
            vhHeaderBottom.tvLikeCount.setText(mMessageDTO.likeCount + "");
        }
    }

    /**
     * Same scheme as addLikeCount, for shares: a count of 0 shows the plain "share" string.
     */
    public void addShareCount(int add) {
        if (vhHeaderBottom == null || vhHeaderBottom.tvShareCount == null || mMessageDTO == null)
            return;
        int shareCount = mMessageDTO.shareCount;
        if (add != 0) {
            shareCount += add;
            shareCountChange(shareCount);
        }

        if (mMessageDTO.shareCount == 0) {
            vhHeaderBottom.tvShareCount.setText(R.string.share);
        } else {
            vhHeaderBottom.tvShareCount.setText(mMessageDTO.shareCount + "");
        }
    }

    /**
     * The label has three forms: 0 uses the noComment string, 1 uses commentCount, and anything
     * else uses commentsCount. For example, 3 gives commentsCount with "3".
     */
    public void addReplyCount(int add) {
        if (vhHeaderBottom == null || vhHeaderBottom.tvCommentCount == null || mMessageDTO == null)
            return;

        int replyCount = mMessageDTO.replyCount;
        if (add != 0) {
            replyCount += add;
            replyCountChange(replyCount);
        }
        if (mMessageDTO.replyCount == 0) {
            vhHeaderBottom.tvCommentCount.setText(R.string.noComment);
        } else if (mMessageDTO.replyCount == 1) {
            vhHeaderBottom.tvCommentCount.setText(getString(R.string.commentCount, mMessageDTO.replyCount + ""));
        } else {
            vhHeaderBottom.tvCommentCount.setText(getString(R.string.commentsCount, mMessageDTO.replyCount + ""));
        }
    }

    /**
     * Sets the bundle's one-time flag so that, when true, the next page clears the adapter once
     * before its rows are added. It then requests comments for the current message.
     */
    public void startAutoRefresh(boolean isClearAdapter_BeforeAddAllList_Once) {
        if (!CommonUtil.hasNull(mMessageDTO)) {
            requestBundle.isClearAdapter_BeforeAddAllList_Once = isClearAdapter_BeforeAddAllList_Once;
            commentHelper.requestCommentList(mMessageDTO.messageID, lvDetailMsg, requestBundle);
        }
    }

    /**
     * Does nothing if the message, list or adapter is missing, or if this message ID was already
     * shown. Before the views are built, the message is registered with commentHelper as a local
     * mention.
     */
    public void show() {
        if (CommonUtil.hasNull(mMessageDTO, lvDetailMsg, lvDetailMsgAdapter) || mMessageDTO.messageID == lastParentMessageNum)
            return;

        commentHelper.addStaticLocalMention(mMessageDTO);

        lastParentMessageNum = mMessageDTO.messageID;

        // The flag is cleared first, so only the first show() for these arguments fetches from the
        // server; later ones build from the local copy.
        if (startWithRefreshHeader) {
            startWithRefreshHeader = false;
            reloadAllViews(false, false);
        } else {
            setAllViews(false);
        }
    }

    /**
     * The adapter's clear receives the inverse of the flag. Then the header, footer and like icon
     * are added. With zero replies, no comment request is sent: the bundle is marked as at the end
     * of the list and the spinner is stopped.
     */
    public void setAllViews(boolean isClearAdapter_BeforeAddAllList_Once) {
        lvDetailMsgAdapter.clear(!isClearAdapter_BeforeAddAllList_Once);
        addHeaderView();
        addEmptyFooter();
        printLikeIcon();

        if (mMessageDTO.replyCount == 0) {
            requestBundle.isEndOfList = true;
            lvDetailMsgAdapter.clear();
            swipeLayout.setRefreshing(false);
        } else {
            startAutoRefresh(isClearAdapter_BeforeAddAllList_Once);
        }
    }

    /**
     * View type 35 with the 150 box when there are comments, and 36 with the 300 box when there
     * are none.
     */
    private void addEmptyFooter() {
        if (mMessageDTO.replyCount > 0)
            lvDetailMsgAdapter.addFooterViewHolder(35, vh150);
        else
            lvDetailMsgAdapter.addFooterViewHolder(36, vh300);
    }


    /**
     * Handles the header bar's buttons plus the comment field and posting button. Any other view
     * ID is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.butLike) {
            // InsertReaction toggles the like. onAdded marks the message liked and adds one, and
            // onDeleted does the reverse; for example, 10 likes become 9 when the like is removed.
            InsertReaction.insertReaction(getRealActivity(), FandomHandler.with(this), mMessageDTO,
                    ReactionDTO.ReactionType.POST_LIKE, new InsertReaction.InsertReactionListener() {
                        @Override
                        public void onDeleted() {
                            mMessageDTO.isLiked = false;
                            printLikeIcon();
                            addLikeCount(-1);
                        }

                        @Override
                        public void onAdded() {
                            mMessageDTO.isLiked = true;
                            printLikeIcon();
                            addLikeCount(1);
                        }
                    });
        } else if (id == R.id.etComment || id == R.id.butPosting) {
            commentHelper.etComment.performClick();
        } else if (id == R.id.butShare) {
            // A share reaction is recorded only after the share helper runs its callback. When it
            // is added, the label update is posted through FandomHandler.
            SNSShareHelper.getInstance().shareMessage(getRealActivity(), mMessageDTO, new Runnable() {
                @Override
                public void run() {
                    InsertReaction.insertReaction(getRealActivity(), FandomHandler.with(Fm_MessageDetailBase.this), mMessageDTO,
                            ReactionDTO.ReactionType.POST_SHARE, new InsertReaction.InsertReactionListener() {
                                @Override
                                public void onDeleted() {
                                }

                                @Override
                                public void onAdded() {
                                    FandomHandler.with(Fm_MessageDetailBase.this).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addShareCount(1);
                                        }
                                    });
                                }
                            });
                }
            });
        } else if (id == R.id.butScrap) {
            // Scrapping opens ScrapActivity only when logonCheck passes for the current user.
            if (MainUserCtrl.getInstance().logonCheck(getRealActivity())) {
                ScrapActivity.startActivityScrapItem(getRealActivity(),
                        new ScrapItemDTO(mMessageDTO));
            }
        }
    }

    /**
     * The host must be a TimeLineBaseActivity, because this cast is used for its helpers, ads and
     * row redraws.
     */
    @Override
    protected TimeLineBaseActivity getRealActivity() {
        return (TimeLineBaseActivity) getActivity();
    }

    /**
     * Zeroing all three ID fields makes the next show() rebuild even for the same message. The
     * comment text and static mentions are cleared, and clear(true) resets the bundle with its
     * adapter before the superclass decides whether back goes through.
     */
    @Override
    public synchronized boolean allowBackPressed() {
        mMsgNum = 0;
        msgNumBackup = 0;
        lastParentMessageNum = 0;

        if (commentHelper != null) {
            commentHelper.etComment.setText("");
            commentHelper.clearStaticMention();
        }
        clear(true);
        return super.allowBackPressed();
    }


    /**
     * View holder for the author row: profile image, name, posting time, options button and its
     * icon, and the alarm-mute mark.
     */
    private class VH_HeaderTop extends RecyclerView.ViewHolder {
        ImageView ivUser;
        TextView tvUserID;
        TextView tvRegistTime;
        FrameLayout butMore;
        ImageView ivMore, ivAlarmMute;

        public VH_HeaderTop(View v) {
            super(v);
            ivUser = (ImageView) v.findViewById(R.id.ivUser);
            tvUserID = (TextView) v.findViewById(R.id.tvUserID);
            // Uses the message that is current when the holder is built. Holders are reused, so
            // addHeaderView sets this listener again for each message shown.
            getRealActivity().setUserClickListener(tvUserID, mMessageDTO);

            tvRegistTime = (TextView) v.findViewById(R.id.tvRegistTime);
            butMore = (FrameLayout) v.findViewById(R.id.butMore);
            ivMore = (ImageView) v.findViewById(R.id.ivMore);
            ivAlarmMute = (ImageView) v.findViewById(R.id.ivAlarmMute);
        }
    }

    /**
     * View holder for the bar below the content: the like, comment and share labels, plus the
     * like, share and scrap buttons inside llButtons.
     */
    public class VH_HeaderBottom extends RecyclerView.ViewHolder {
        View vLikeCommentCount;
        TextView tvLikeCount;
        TextView tvCommentCount, tvShareCount;
        LinearLayout llHeaderButtons;
        View butLike, butShare, butScrap;

        public VH_HeaderBottom(View v) {
            super(v);
            vLikeCommentCount = v.findViewById(R.id.vLikeCommentCount);
            tvLikeCount = (TextView) v.findViewById(R.id.tvLikeCount);
            tvCommentCount = (TextView) v.findViewById(R.id.tvCommentCount);
            tvShareCount = (TextView) v.findViewById(R.id.tvShareCount);
            llHeaderButtons = (LinearLayout) v.findViewById(R.id.llButtons);
            butLike = v.findViewById(R.id.butLike);
            butShare = v.findViewById(R.id.butShare);
            butScrap = v.findViewById(R.id.butScrap);

        }
    }

    /**
     * Called by a swipe and by the refresh button. It resets the bundle while keeping the adapter,
     * then fetches the message and refreshes only the labels and the comment list, clearing the
     * old comments once when the new page arrives.
     */
    @Override
    public void onRefresh() {
        clear(false);
        reloadAllViews(true, true);
    }

}
