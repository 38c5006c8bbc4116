package io.bluemoon.activity.voiceCollection;

import android.media.MediaPlayer;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import io.bluemoon.utils.StringUtil;


/**
 * Keeps the play bar and the "now / total" times in step with the player while the dialog that
 * holds root is on screen.
 */
public class VoiceCollectionPlaybarMonitor implements Runnable {

    /**
     * Refresh every 200 ms, five times a second.
     */
    private static final long INTERVAL = 200;

    private View root;
    private SeekBar sbStatus;
    private TextView tvNow, tvTotal;
    private MediaPlayer player;

    /**
     * Schedules itself; callers must not post it again.
     */
    public VoiceCollectionPlaybarMonitor(View root, SeekBar sbStatus, TextView tvNow, TextView tvTotal, MediaPlayer player) {
        this.root = root;
        this.sbStatus = sbStatus;
        this.tvNow = tvNow;
        this.tvTotal = tvTotal;
        this.player = player;
        // runs once the dialog shows root
        root.postDelayed(this, INTERVAL);
    }

    @Override
    public void run() {
        try {
            // Updated only while playing, so a paused bar keeps its last position and times.
            if (player.isPlaying()) {
                int duration = player.getDuration();
                int now = player.getCurrentPosition();
                sbStatus.setMax(duration);
                sbStatus.setProgress(now);
                tvNow.setText(StringUtil.getTimeString(now));
                tvTotal.setText(StringUtil.getTimeString(duration));
            }
        } catch (IllegalStateException e) {
            // released: the dialog was closed
            return;
        }
        // Stops rescheduling once root has left the window, so the loop ends with the dialog.
        if (ViewCompat.isAttachedToWindow(root)) {
            root.postDelayed(this, INTERVAL);
        }
    }
}
