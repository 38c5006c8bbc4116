// Stand-in for SMultiWindow of Samsung's multi-window SDK (a device SDK no registry serves). The
// device part is not rebuilt: the platform's own multi-window mode stands in for it.
package com.samsung.android.sdk.multiwindow;

import android.content.Context;

public class SMultiWindow {

    public void initialize(Context context) {
    }
}
