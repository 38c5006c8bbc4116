/*
 * Hosts a YouTubePlayerSupportFragment as the whole content view and starts the requested video
 * once the player has initialized. A failed initialization shows a load-failure toast and closes
 * the activity.
 */
package io.bluemoon.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daltator.fandomMainLibrary.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.YoutubeUtil;

/**
 * Plays one video (extra "youtubeLink", a video id) in the player, over the whole screen.
 */
public class YoutubeStandaloneActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {

    private static final String DEVELOPER_KEY = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
        // commitNow attaches the fragment synchronously, so it is in place before initialize is
        // called on it.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, playerFragment).commitNow();
        playerFragment.initialize(DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // isFullScreen defaults to true when the extra is missing.
        player.setFullscreen(getIntent().getBooleanExtra("isFullScreen", true));
        // A restored player keeps its state, so the video is loaded only on a fresh
        // initialization.
        if (!wasRestored) {
            YoutubeUtil.playVideoAtSelection(player, getIntent().getStringExtra("youtubeLink"), true, 0);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        DialogUtil.getInstance().showToast(this, R.string.loadFail);
        finish();
    }
}
