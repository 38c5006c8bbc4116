// Stand-in for YouTubePlayer of the YouTube Android Player API (not served by any registry). The
// player service is not rebuilt; only the members the app calls are declared.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;

    int getFullscreenControlFlags();

    void setFullscreenControlFlags(int flags);

    void setFullscreen(boolean fullscreen);

    void loadVideo(String videoId, int timeMillis);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
