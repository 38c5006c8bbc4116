package io.bluemoon.activity.write;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the share-target buttons of the given item view.
 */
class VH_ShareTo extends RecyclerView.ViewHolder {
    View butShareToKakaoStory;
    View butShareToFacebook;
    View butShareToTwitter;

    protected VH_ShareTo(View itemView) {
        super(itemView);
    }
}
