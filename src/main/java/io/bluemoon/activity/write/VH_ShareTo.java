package io.bluemoon.activity.write;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the share-target buttons. It is built with a null item view, so it has no view of its own.
 */
class VH_ShareTo extends RecyclerView.ViewHolder {
    View butShareToKakaoStory;
    View butShareToFacebook;
    View butShareToTwitter;

    protected VH_ShareTo() {
        super(null);
    }
}
