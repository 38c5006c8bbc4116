/*
 * Base for notice-writing screens. It adds a title header above the items and turns on an extra
 * header option when PrivilegeHelper reports privilege 7 for the artist. On commit it requires a
 * non-empty title, then records the title and a type chosen by the subclass.
 */
package io.bluemoon.activity.write;

import android.os.Bundle;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.helper.PrivilegeHelper;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

public abstract class AddNoticeBaseActivity extends WriteBaseActivity {
    VH_NoticeTitle vh_noticeTitle;
    String title;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.addNotice);

        strIdContentTextHint = R.string.insertContent;

        vh_noticeTitle = VH_NoticeTitle.create(this, lvItems);
        lvItemsAdapter.addHeaderViewHolder(302, vh_noticeTitle);

        boolean havePrivilege = PrivilegeHelper.havePrivilege(getArtistID(), 7) > 0;
        if (havePrivilege) {
            vh_noticeTitle.showButInterstitialNotice();
        }
    }

    @Override
    protected boolean messageCommitCheck() {
        // The title is trimmed, so one made only of spaces is rejected.
        title = vh_noticeTitle.etTitle.getText().toString().trim();
        if (StringUtil.isEmpty(title)) {
            DialogUtil.getInstance().showToast(AddNoticeBaseActivity.this, getString(R.string.mustHaveTitle));
            return false;
        }

        // title and type are stored only when the check passes; getType lets each subclass map the
        // event checkbox to its own type value.
        type = getType(vh_noticeTitle.isEventCheck);
        return true;
    }

    @Override
    protected ArrayList<Content> getDefaultItems() {
        ArrayList<Content> arrContent = new ArrayList<>();
        arrContent.add(new ContentMentionedText());
        return arrContent;
    }

    abstract int getType(boolean isEvent);
}
