/*
 * Screen for editing an existing talk post passed in as a TalkDTO. onCreate copies the talk's id
 * and user into messageDTO, binds the title header to the talk and loads its contents as items.
 * The commit check asks for a trimmed title and at least one image but does not check the
 * category. getApi sends only the message and the title.
 */
package io.bluemoon.activity.write;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

public class UpdateTalkActivity extends WriteBaseActivity {
    TalkDTO talkDTO;
    VH_TalkTitle vh_talkTitle;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.edit);

        // Without a talkDTO, setup stops after the title, leaving no header and no items.
        if (talkDTO == null)
            return;

        // messageDTO carries the talk's id and owner into getApi's updateTalk call.
        messageDTO.messageID = talkDTO.talkID;
        messageDTO.userID = talkDTO.userID;

        vh_talkTitle = VH_TalkTitle.create(this, lvItems);
        vh_talkTitle.bindForUpdate(this, talkDTO);
        lvItemsAdapter.addHeaderViewHolder(302, vh_talkTitle);

        // Starts at 1; onItemCountChange recomputes it from the image count after items change,
        // giving 1 with none and 0 with any.
        setEssentialMode(1);

        for (Content c : talkDTO.getContents()) {
            addItem(c);
        }
    }

    @Override
    public int getCommitButtonText() {
        return R.string.edit;
    }

    @Override
    protected void onItemCountChange(int itemCount) {
        int contentImageCount = getContentImageCount();
        if (contentImageCount == 0)
            setEssentialMode(1);
        else
            setEssentialMode(0);
    }


    @Override
    protected boolean messageCommitCheck() {
        title = vh_talkTitle.etTitle.getText().toString().trim();
        if (StringUtil.isEmpty(title)) {
            DialogUtil.getInstance().showToast(this, getString(R.string.mustHaveTitle));
            return false;
        }

        int contentImageCount = getContentImageCount();
        if (contentImageCount == 0) {
            DialogUtil.getInstance().showToast(this, getString(R.string.mustHaveImage));
            return false;
        }

        return true;
    }

    public int getContentImageCount() {
        return lvItemsAdapter.getContentCount(ContentImage.class);
    }

    @Override
    protected String getApi() {
        return InitUrlHelper.updateTalk(messageDTO, title);
    }

    @Override
    protected ArrayList<Content> getDefaultItems() {
        // null here, because onCreate adds the talk's own contents instead of defaults.
        return null;
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        talkDTO = args.getParcelable(TalkDTO.NAME);
    }

    public static void startActivityForResult(FragmentActivity activity, TalkDTO talkDTO) {
        Bundle args = new Bundle();
        args.putParcelable(TalkDTO.NAME, talkDTO);
        CommonUtil.startActivityForResult(activity, UpdateTalkActivity.class, args, 18);
    }
}
