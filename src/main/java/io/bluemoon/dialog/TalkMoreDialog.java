/*
 * Offers a talk's more-menu through DialogBase.showMenu. showMyTalk offers edit and delete, and
 * delete goes through confirmDelete with the talk's delete URL before the listener hears of it.
 * showTalk offers only block, through confirmBlock.
 */
package io.bluemoon.dialog;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.MoreDialogBase;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.TalkDTO;

/**
 * A talk's more-menu: edit and delete for one's own talk, block for another's.
 */
public class TalkMoreDialog extends DialogBase {

    /**
     * showMyTalk calls these without a null check, so the listener passed in must be non-null.
     */
    public interface MyTalkMoreDialogListener {
        void onDelete();

        void onEditButtonClicked();
    }

    public static void showMyTalk(final FandomBaseActivity activity, final TalkDTO dto, final MyTalkMoreDialogListener listener) {
        showMenu(activity, new int[]{R.string.edit, R.string.delete}, new MenuListener() {
            @Override
            public void onItemClicked(long id) {
                if (id == R.string.edit) {
                    listener.onEditButtonClicked();
                } else if (id == R.string.delete) {
                    // onDelete runs only after the user agrees and the server reports success.
                    confirmDelete(activity, InitUrlHelper.deleteTalk(dto.talkID), new Runnable() {
                        @Override
                        public void run() {
                            listener.onDelete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Talks are anonymous, so the writer goes on the deny list without a name.
     */
    public static void showTalk(final FandomBaseActivity activity, final TalkDTO dto, final MoreDialogBase.BlockUserListener listener) {
        showMenu(activity, new int[]{R.string.userBlock}, new MenuListener() {
            @Override
            public void onItemClicked(long id) {
                // The menu has a single item, so the id is not checked; any tap means block.
                confirmBlock(activity, dto.userID, null, new Runnable() {
                    @Override
                    public void run() {
                        listener.onBlockuserButtonClicked();
                    }
                });
            }
        });
    }
}
