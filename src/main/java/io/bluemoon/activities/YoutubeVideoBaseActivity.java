package io.bluemoon.activities;

import io.bluemoon.base.FandomBaseActivity;

/**
 * Base of the video list screens: NORMAL rows open the video, SELECT rows return its link.
 */
public abstract class YoutubeVideoBaseActivity extends FandomBaseActivity {

    public enum YoutubeViewMode {
        NORMAL, SELECT
    }

    /**
     * Starts as NORMAL; screens that hand back a video link set SELECT.
     */
    public YoutubeViewMode youtubeViewMode = YoutubeViewMode.NORMAL;

    public YoutubeVideoBaseActivity(int contentLayoutResID) {
        super(contentLayoutResID);
    }
}
