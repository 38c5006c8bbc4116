// Stand-in for YouTubePlayerSupportFragment of the YouTube Android Player API (not served by any
// registry). The player service is not rebuilt: a plain support Fragment that shows nothing and
// hands initialize's listener a player that keeps the video it was given and its control flags,
// and plays nothing.
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public String videoId;
    private int controlFlags;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Calls back before initialize returns, unlike the YouTube API, which answers
        // asynchronously.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            public int getFullscreenControlFlags() {
                return controlFlags;
            }

            public void setFullscreenControlFlags(int flags) {
                controlFlags = flags;
            }

            public void setFullscreen(boolean value) {
            }

            public void loadVideo(String id, int timeMillis) {
                videoId = id;
            }
        }, false);
    }
}
