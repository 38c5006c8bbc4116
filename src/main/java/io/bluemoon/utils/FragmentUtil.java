/*
 * Replaces the fragment in one of the activity's containers through a support fragment
 * transaction, optionally adding the change to the back stack.
 */
package io.bluemoon.utils;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import io.bluemoon.base.FragmentBase;

public class FragmentUtil {

    /**
     * The tag falls back to fragment.NAME when TAG is null, and with isAddBack the back button
     * undoes the replacement. An IllegalStateException from commit, raised once the activity has
     * saved its state, is swallowed, so the replacement is silently skipped.
     */
    public static void replaceFragment(FragmentActivity activity, int replaceId,
            FragmentBase fragment, boolean isAddBack, String TAG) {
        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            if (TAG == null) {
                ft.replace(replaceId, fragment, fragment.NAME);
            } else {
                ft.replace(replaceId, fragment, TAG);
            }
            if (isAddBack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Uses fragment.NAME as the tag.
     */
    public static void replaceFragment(FragmentActivity activity, int replaceId,
            FragmentBase fragment, boolean isAddBack) {
        replaceFragment(activity, replaceId, fragment, isAddBack, null);
    }

}
