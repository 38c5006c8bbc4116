package io.bluemoon.base;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments. A dismiss listener set here is told after the fragment's own
 * dismiss handling, whenever the dialog goes (its Dialog only exists once the fragment is shown).
 */
public class DialogFragmentBase extends DialogFragment {
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
