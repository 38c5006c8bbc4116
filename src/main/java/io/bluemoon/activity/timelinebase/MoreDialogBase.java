package io.bluemoon.activity.timelinebase;

import io.bluemoon.dialog.DialogBase;

/**
 * The more-menus' base as the timeline code names it; init is DialogBase's.
 */
public class MoreDialogBase extends DialogBase {

    /**
     * Implemented by whoever handles the block-user button of a more-menu.
     */
    public interface BlockUserListener {
        void onBlockuserButtonClicked();
    }
}
