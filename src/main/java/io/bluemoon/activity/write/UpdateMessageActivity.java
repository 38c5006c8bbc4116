/*
 * Screen for editing an existing message. The message arrives as a parcel under "message",
 * replaces messageDTO, and its contents become the starting items. Commit goes through the update
 * API, and a streaming message still needs at least one image.
 */
package io.bluemoon.activity.write;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;

import java.util.ArrayList;

public class UpdateMessageActivity extends WriteBaseActivity {
    public static void startActivityForResult(FragmentActivity activity, MessageDTO messageDTO) {
        Bundle args = new Bundle();
        // Only the message is put here, so isStreaming reads as 0 and the image check in
        // messageCommitCheck is skipped for screens launched this way.
        args.putParcelable("message", messageDTO);
        CommonUtil.startActivityForResult(activity, UpdateMessageActivity.class, args, 12);
    }

    @Override
    public String getApi() {
        return InitUrlHelper.updateMessage(messageDTO);
    }

    @Override
    protected ArrayList<Content> getDefaultItems() {
        // No default items; onCreate adds the edited message's own contents instead.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.edit);

        // Needs messageDTO to be non-null after setThrowArgument.
        for (Content c : messageDTO.getContents()) {
            addItem(c);
        }
    }

    @Override
    protected boolean messageCommitCheck() {
        if (isStreaming == 1) {
            int contentImageCount = getContentImageCount();
            if (contentImageCount == 0) {
                DialogUtil.getInstance().showToast(this, getString(R.string.mustHaveImage));
                return false;
            }
        }

        return true;
    }

    public int getContentImageCount() {
        return lvItemsAdapter.getContentCount(ContentImage.class);
    }

    @Override
    public int getCommitButtonText() {
        return R.string.edit;
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        messageDTO = args.getParcelable("message");
        isStreaming = args.getInt("isStreaming", 0);
    }
}
