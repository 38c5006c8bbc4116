package io.bluemoon.activity.talk;

import android.support.v4.widget.SwipeRefreshLayout;

import io.bluemoon.base.FragmentWithAllowBackPressed;

/**
 * A talk screen that is read again, as on a pull to refresh, when it comes back from another
 * screen that covered it (a write or edit screen).
 */
public abstract class Fm_TalkBase extends FragmentWithAllowBackPressed implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set on every stop and cleared when the view is destroyed. A refresh therefore runs only when
     * the same view starts again after being hidden, never on its first start.
     */
    private boolean isCoveredByActivity = false;

    public Fm_TalkBase(int layoutRsid) {
        super(layoutRsid);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isCoveredByActivity) {
            isCoveredByActivity = false;
            onRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isCoveredByActivity = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view gets its first load from the subclass, so it does not also refresh here.
        isCoveredByActivity = false;
    }
}
