package io.bluemoon.base;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments.
 */
public class DialogFragmentBase extends DialogFragment {
}
