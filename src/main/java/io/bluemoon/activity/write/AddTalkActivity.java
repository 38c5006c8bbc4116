/*
 * Screen for writing a new talk post, with a title header and category selector above the items.
 * Essential mode is 1 while there are no images and 0 once one is present. The commit check
 * requires, in order, a trimmed title, at least one image and a chosen category before it reads
 * the anonymous flag. getApi sends the stored title, the flag and the category with the message.
 */
package io.bluemoon.activity.write;

import android.os.Bundle;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

public class AddTalkActivity extends WriteBaseActivity {
    VH_TalkTitle vh_talkTitle;
    private String title;
    private boolean anonymous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.addTalk);
        strIdContentTextHint = R.string.insertContent;

        vh_talkTitle = VH_TalkTitle.create(this, lvItems);
        lvItemsAdapter.addHeaderViewHolder(302, vh_talkTitle);
        // Starts at 1 because a new talk has no images yet; onItemCountChange keeps it in step
        // afterwards.
        setEssentialMode(1);
        vh_talkTitle.showCategorySelector(this);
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

        // Only the first failing check shows its toast, so an empty title hides a missing image.
        int contentImageCount = getContentImageCount();
        if (contentImageCount == 0) {
            DialogUtil.getInstance().showToast(this, getString(R.string.mustHaveImage));
            return false;
        }

        if (vh_talkTitle.talkCategory == null) {
            DialogUtil.getInstance().showToast(this, getString(R.string.mustHaveCategory));
            return false;
        }

        // Read only after every check passes, so a failed check leaves the earlier value in place.
        anonymous = vh_talkTitle.isCheck;

        return true;
    }

    public int getContentImageCount() {
        return lvItemsAdapter.getContentCount(ContentImage.class);
    }

    @Override
    public String getApi() {
        return InitUrlHelper.insertTalk(messageDTO, title, anonymous, vh_talkTitle.talkCategory);
    }

    @Override
    protected ArrayList<Content> getDefaultItems() {
        ArrayList<Content> arrContent = new ArrayList<>();
        arrContent.add(new ContentMentionedText());
        return arrContent;
    }

    public static void startActivityForResult(FandomBaseActivity activity) {
        startActivityForResult(activity, null);
    }

    public static void startActivityForResult(FandomBaseActivity activity, Bundle extra) {
        // Opens only after logonCheck passes; caller extras are merged over the fandom info, and
        // 17 is the request code.
        if (MainUserCtrl.getInstance().logonCheck(activity)) {
            Bundle args = new Bundle();
            args.putParcelable(FandomInfoBaseDTO.CLASS_NAME, activity.getFandomInfoBaseDTO());
            if (extra != null)
                args.putAll(extra);
            CommonUtil.startActivityForResult(activity, AddTalkActivity.class, args, 17);
        }
    }
}
