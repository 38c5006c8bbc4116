/*
 * An abstract base activity for screens that show timeline messages. onCreate builds a
 * TimelineMessageShowHelper, and subclasses supply the message detail fragment class and the two
 * user-tap handlers. showCommentView marks the comment alarm as read, then either refreshes the
 * detail fragment already on screen or replaces the main fragment with a new one, caching it in
 * fm_MessageDetailBase. onActivityResult calls the onMessageChanged hook for request codes 6 and
 * 12. For code 12 it also resets and reloads the cached detail fragment when that fragment is the
 * one showing.
 */
package io.bluemoon.activity.timelinebase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.LikeUserPageDTO;
import io.bluemoon.db.dto.MessageBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.PushedAlarmDTO;
import io.bluemoon.gcm.noti.StarSNSNotiCtrl;
import io.bluemoon.utils.CommonUtil;

/** TimeLineView 를 사용하는 목록이 있는 View 들 의 공통
 *
 */
public abstract class TimeLineBaseActivity extends FandomBaseActivityForShare implements RedrawManager {

    /**
     * Cached detail fragment, assigned by showCommentView; onActivityResult only touches it while
     * it is still the current main fragment.
     */
    private Fm_MessageDetailBase fm_MessageDetailBase;
    public static int iNotiCount = 0;

    /**
     * Created in onCreate, so it is null until the activity has been created.
     */
    public TimelineMessageShowHelper showHelper;

    /**
     *
     * @param contentLayoutResID
     *            layout resource id
     */
    public TimeLineBaseActivity(int contentLayoutResID) {
        super(contentLayoutResID);
    }

    public TimeLineBaseActivity(int contentLayoutResID, int flMain) {
        super(contentLayoutResID, flMain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showHelper = new TimelineMessageShowHelper(this);
        
        initTimeLinebaseViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // Request code 6 only notifies the subclass; code 12 also refreshes the open detail view.
        if (resultCode == RESULT_OK && requestCode == 6) {
            onMessageChanged();
        } else if (resultCode == RESULT_OK && requestCode == 12) {
            onMessageChanged();
            // The identity check keeps a cached detail fragment that is no longer on screen from
            // being reset and reloaded.
            if(fm_MessageDetailBase != null
                    && getCurrMainStepFragment() == fm_MessageDetailBase){
                // The request state is reset before the reload, so the reload starts from a fresh
                // request.
                fm_MessageDetailBase.requestBundle.reset(true, false);
                fm_MessageDetailBase.reloadAllViews(false,false);
            }
        }
    }

    /**
     * No-op hook that subclasses override to react when a message was written or changed.
     */
    protected void onMessageChanged(){}
    
    
    /**
     * The streaming flag travels to AddMessageActivity in the bundle under the key "isStreaming".
     */
    public void butWriteClicked(int isStreaming) {
        Bundle b = new Bundle();
        b.putInt("isStreaming", isStreaming);
        AddMessageActivity.startActivityForResult(this, b);
    }

    /**
     * Opens the like-user list with the message id under "index", the Board category as its
     * ordinal and the artist id, adding it to the back stack.
     */
    public void showLikeListView(MessageDTO dto){
        Bundle args = new Bundle();
        args.putLong("index",dto.messageID);
        args.putInt(LikeUserPageDTO.LikeUserCategory.class.getName(), LikeUserPageDTO.LikeUserCategory.Board.ordinal());
        args.putInt("artistID",dto.artistID);
        replaceMainFragment(Fm_LikeUserList.class, args, true);
    }

    /**
     * Defaults to adding the transaction to the back stack.
     */
    public void showCommentView(MessageDTO messageDTO, boolean refreshHeader) {
        showCommentView(messageDTO, refreshHeader, true);
    }

    /**
     * A null message is ignored entirely, and no alarm is marked read.
     */
    public void showCommentView(MessageDTO messageDTO, boolean refreshHeader, boolean isAddBack) {
        if (messageDTO != null) {

            // Only messages with a positive starID cancel the star SNS notification.
            if(messageDTO.starID > 0){
                StarSNSNotiCtrl.cancel(this);
            }

            readPushedAlarm(messageDTO.messageID, PushedAlarmDTO.PushedAlarmCategory.BoardComment);

            Bundle args = new Bundle();
            args.putParcelable(MessageDTO.class.getName(), messageDTO);
            args.putBoolean("refreshHeader", refreshHeader);


            // If the subclass's detail fragment is already showing, it is refreshed with the new
            // args instead of pushing another copy.
            boolean isSame = isSameFragment(getFm_MessageDetailClass());

            if (isSame) {
                // The field can be null while the fragment is shown, so the current main fragment
                // is cast and cached instead.
                if (fm_MessageDetailBase == null) {
                    fm_MessageDetailBase = (Fm_MessageDetailBase) getCurrMainStepFragment();
                }
                fm_MessageDetailBase.refreshView(args);
            } else {
                fm_MessageDetailBase = replaceMainFragment(getFm_MessageDetailClass(), args,isAddBack);
            }
        }
    }

    public void readPushedAlarm(long targetIndex, PushedAlarmDTO.PushedAlarmCategory category) {

            // The alarm view is redrawn only when the DB update reports a change, so re-reading an
            // already read alarm causes no redraw.
            if(DBHandler.getInstance().updatePushedAlarmFlag(true, targetIndex, category)){
                // 알람 읽음 표시가 업데이트 되었다면 상단 알람 뷰를 redraw
                // TODO 이것을 event로 바꿀 수 없을까?
                EachStarActivity.refreshAlarmView(this);
            }
    }

    public void showFullImageView(MessageDTO messageDTO, ContentImage contentImage) {
        // Both the message and the image must be non-null; otherwise nothing opens.
        if(!CommonUtil.hasNull(messageDTO, contentImage)){
            Fm_MessageFullImg.replaceFragment(this,
                    messageDTO.userName,
                    messageDTO.userID,
                    messageDTO.messageID,
                    "message",
                    contentImage
            );
        }
    }

    /**
     * The returned class is used both for the isSameFragment check and for replaceMainFragment,
     * whose result is stored as Fm_MessageDetailBase, so it must be a subtype of that class.
     */
    public abstract <T extends FragmentWithAllowBackPressed> Class<T> getFm_MessageDetailClass() ;

    public abstract boolean isMainUserConentClicked(long otherUserIndex) ;

    public abstract void OnMainUserImageViewClicked(MessageBaseDTO messageDTO);

    public abstract void OnOtherUserImageViewClicked(MessageBaseDTO messageDTO);

    /**
     * dto.userID is read immediately, so dto must be non-null; whichever handler is picked, it
     * receives the same dto captured here.
     */
    public void setUserClickListener(View vUser, final MessageBaseDTO dto ) {
        long messageUserIndex = dto.userID;
        
        if(isMainUserConentClicked(messageUserIndex)){
            vUser.setClickable(true);
            vUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnMainUserImageViewClicked(dto);
                }
            });
        }
        else{
            vUser.setClickable(true);
            vUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnOtherUserImageViewClicked(dto);
                }
            });
        }
    }

    @SuppressLint("DefaultLocale")
    private void initTimeLinebaseViews() {
    }
}
