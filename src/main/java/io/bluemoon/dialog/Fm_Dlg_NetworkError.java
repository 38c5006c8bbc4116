package io.bluemoon.dialog;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.utils.DialogUtil;

/**
 * Tells the user that the server could not be reached several times in a row.
 */
public class Fm_Dlg_NetworkError {

    /**
     * Callers decide when failures count as several in a row; this only picks the two strings.
     */
    public static void show(FandomBaseActivity activity) {
        DialogUtil.getInstance().showSingleDialog(activity, R.string.networkError, R.string.networkErrorDesc, false);
    }
}
