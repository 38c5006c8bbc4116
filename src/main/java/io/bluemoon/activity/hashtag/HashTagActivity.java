/*
 * Hosts Fm_HashTagBoard for one hashtag and answers the TimeLineBaseActivity callbacks by acting
 * on that fragment. startActivity packs the fandom info and the tag. setThrowArgument reads the
 * tag, and onCreate then passes it to the fragment and titles the screen "#tag". Deletions, row
 * redraws and message changes all go to the board's adapter or reload. These callbacks therefore
 * rely on fm_hashTagBoard, which is set in onCreate.
 */
package io.bluemoon.activity.hashtag;

import android.os.Bundle;
import android.view.ViewGroup;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.Fm_MessageDetail;
import io.bluemoon.activity.timelinebase.TimeLineBaseActivity;
import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.MessageBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.utils.CommonUtil;

/**
 * The posts that carry one hashtag ("hashTag", without the '#'), drawn as timeline rows.
 */
public class HashTagActivity extends TimeLineBaseActivity {
    private String hashTag;
    /**
     * Set in onCreate. Every callback below dereferences it without a null check.
     */
    private Fm_HashTagBoard fm_hashTagBoard;

    public static void startActivity(FandomBaseActivity activity, String hashTag) {
        Bundle args = new Bundle();
        args.putParcelable(FandomInfoBaseDTO.CLASS_NAME, activity.getFandomInfoBaseDTO());
        args.putString("hashTag", hashTag);
        CommonUtil.startActivity(activity, HashTagActivity.class, args);
    }

    public HashTagActivity() {
        super(R.layout.activity_hashtag, R.id.flMain);
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        // Defaults to "", in which case the title shows only "#".
        hashTag = args.getString("hashTag", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        args.putString("hashTag", hashTag);
        // The fragment gets a fresh Bundle that holds only the tag, not the activity's other
        // arguments.
        fm_hashTagBoard = replaceMainFragment(Fm_HashTagBoard.class, args, false);
        setHomeAsUpIndicator_Back();
        setTitle("#" + hashTag);

        addAdsActivity((ViewGroup) findViewById(R.id.ads));
        showAds();
    }

    @Override
    public Class getFm_MessageDetailClass() {
        return Fm_MessageDetail.class;
    }

    @Override
    public boolean isMainUserConentClicked(long otherUserIndex) {
        // The content counts as the main user's when the index belongs to the signed-in user.
        return MainUserCtrl.getInstance().isMe(otherUserIndex);
    }

    @Override
    public void OnMainUserImageViewClicked(MessageBaseDTO messageDTO) {
        // Own and other users' images open the same user page, with the same flag.
        UserPageActivity.startUserPage(this, messageDTO, false);
    }

    @Override
    public void OnOtherUserImageViewClicked(MessageBaseDTO messageDTO) {
        UserPageActivity.startUserPage(this, messageDTO, false);
    }

    @Override
    public void onDeletedMyMessage(MessageBaseDTO messageDTO) {
        // Only MessageDTO rows live in this adapter, so other MessageBaseDTO kinds are ignored.
        if (messageDTO instanceof MessageDTO)
            fm_hashTagBoard.adapter.remove(messageDTO);
    }

    @Override
    public void redrawSingleRow(MessageBaseDTO messageDTO) {
        if (messageDTO instanceof MessageDTO)
            fm_hashTagBoard.adapter.notifyItemChanged(messageDTO);
    }

    @Override
    public void notifyAllDataSetChanged(MessageBaseDTO messageDTO) {
        // Redraws every row, whatever message is passed.
        fm_hashTagBoard.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageChanged() {
        // Any change to a message refetches the list from the start, through the same path as a
        // pull-to-refresh.
        fm_hashTagBoard.reload();
    }
}
