package io.bluemoon.activity.communicate;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.dialog.ListviewDlgAdapter;

/**
 * The menu on a chat user: the user page, block, report. Item ids are the string ids that
 * CommunicateActivity.onDlgLvItemClick compares.
 */
class AdapDlgCommunicate extends ListviewDlgAdapter {

    AdapDlgCommunicate(CommunicateActivity activity) {
        // The array order is the row order; clicks are told apart by these string ids.
        super(activity, new int[]{R.string.UserPage, R.string.userBlock, R.string.report});
    }
}
