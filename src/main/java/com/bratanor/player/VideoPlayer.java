/*
 * Shows video from a path inside its own surface, sizing itself to fit an area given per screen
 * orientation. setVideoPath opens the shared MediaPlayer and prepares it asynchronously;
 * onPrepared then posts a resize to the handler, notifies the prepared callback and starts a 100
 * ms timer. That timer thread fires one progress message once playback position passes zero. The
 * int field state tracks the player lifecycle and gates start, resume and reset. release and
 * resetPlayer tear the player down and clear the per-video size state.
 */
package com.bratanor.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bratanor.util.CommonUtils;
import com.bratanor.util.CommonUtils.ScreenSize;
import com.bratanor.util.BratanorLog;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer extends SurfaceView implements OnCompletionListener, OnErrorListener,
		OnPreparedListener, OnVideoSizeChangedListener, SurfaceHolder.Callback{
	/**
	 * Lifecycle codes kept in state; isPlayable rejects ERROR, IDLE and ABOUT_TO_PREPARE, so start
	 * only works from PREPERED, PLAYING or PAUSE.
	 */
	private final static int MEDIA_STATUS_IDLE = 0;
	private final static int MEDIA_STATUS_ABOUT_TO_PREPARE = 1;
	private final static int MEDIA_STATUS_PREPERED = 2;
	private final static int MEDIA_STATUS_ERROR = -1;
	private final static int MEDIA_STATUS_PLAYING = 3;
	private final static int MEDIA_STATUS_PAUSE = 4;
	
	/**
	 * What codes for messages sent to handler, from the timer thread and from size or orientation
	 * changes.
	 */
	private final static int MSG_PROGRESS_UPDATE = 10000;
	private final static int MSG_VIDEO_RECALC = 104;
	
	/**
	 * A 16:9 aspect ratio is used whenever no usable video ratio is known.
	 */
	private static final int DEFAULT_WIDTH = 16;
	private static final int DEFAULT_HEIGHT = 9;
	
	/**
	 * onProgress runs on the handler thread, once per timer run, after position first exceeds
	 * zero.
	 */
	public interface PlayerCallback {
		void onSizeChanged();
	    void onProgress();
		void onPlaybackError(MediaPlayer mp, int what);
		void onPlaybackEnded(MediaPlayer mp);
	}
	/**
	 * onReady is called from onPrepared only when the prepared video reports a positive width and
	 * height.
	 */
	public interface PreparedCallback{
	    void onReady(MediaPlayer player);
	}
	
	private int state = MEDIA_STATUS_IDLE;
	private MediaPlayer mediaPlayer;
	private Context context;
	private String videoPath;
	private SurfaceHolder surfaceHolder;
	private Timer progressTimer;
	private TimerTask progressTask;
	/**
	 * Reset to -1 in openVideo and refreshed by each successful getDuration call.
	 */
	private int duration = -1;
	private boolean prepared = false;

	// dynamic size 
	private int videoWidth= -1;
	private int videoHeight = -1;
	/**
	 * Only assigned in fixVideoSize, where non-positive values become 16 and 9.
	 */
	private int ratioWidth = -1;
	private int ratioHeight = -1;
	/**
	 * Parent area per orientation, recorded by setParentViewSize and cleared back to -1 by
	 * resetState.
	 */
	private int portraitWidth= -1;
	private int portraitHeight= -1;
	private int landscapeWidth= -1;
	private int landscapeHeight= -1;
	/**
	 * Once set, later setParentViewSize calls for that orientation keep the first recorded area.
	 */
	private boolean portraitSizeSet = false;
	private boolean landscapeSizeSet = false;
	private boolean timerRunning = false;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	
	/**
	 * Zero means not yet computed; fixVideoSize fills a pair only while both of its values are
	 * non-positive, so each pair is computed at most once.
	 */
	private int fixedPortraitWidth = 0;
	private int fixedPortraitHeight = 0;
	private int fixedLandscapeWidth = 0;
	private int fixedLandscapeHeight = 0;
	/**
	 * Captured by pause and consumed by resume, which seeks there and then clears it to zero.
	 */
	private int savedPosition = 0;
	/**
	 * Negative means no volume requested; openVideo applies it to a new player only when it is
	 * zero or above.
	 */
	private float volume = -1.0f;
	
	/**
	 * Raw MeasureSpec values; updateVideoSize decodes them when no computed size exists.
	 */
	private int measureWidth; // passed in onMeasure
	private int measureHeight; // passed in onMeasure
	
	private PlayerCallback playerListener;
	private PreparedCallback preparedCallback;
	
	/**
	 * With a null context no surface callback or timer task is set up, so surfaceHolder stays null
	 * and openVideo returns at once.
	 */
	public VideoPlayer(Context context) {
		super(context);
		this.context = context;
		if( this.context != null ) {
			orientation = CommonUtils.getScreenOrientation(this.context);
			initView();
		}
	}
	
	/**
	 * Fits a ww:hh box inside the view, filling the width first. Example: 1080x1920 at 16:9 gives
	 * h = ceil(607.5) = 608, so 1080x608. 1920x1000 gives h = 1080, above 1000, so the height is
	 * fitted instead: w = ceil(1777.8) = 1778, h = 1000. A -1 ratio falls back to 16:9.
	 */
	private ScreenSize computeOptimalSize(int viewWidth, int viewHeight, int ww, int hh){
		if(ww == -1 || hh == -1) {
			ww = DEFAULT_WIDTH;
			hh = DEFAULT_HEIGHT;
		}
		int w = viewWidth;
		int h = (int) Math.ceil((float)viewWidth/ww * hh);
		if(w > viewWidth || h > viewHeight){
			w = (int) Math.ceil((float)viewHeight/hh * ww);
			h = viewHeight;
		}
		ScreenSize size = new ScreenSize(w,h);
		BratanorLog.logInfo("getOptimalVideoSize : "+viewWidth+" / "+viewHeight+" / "+ww+" / "+hh+" / "+w+" / "+h);
		return size;
	}
	
	private void fixVideoSize(int orientation){
		if(ratioWidth<=0 || ratioHeight<=0){
			ratioWidth = DEFAULT_WIDTH;
			ratioHeight = DEFAULT_HEIGHT;
		}
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Requires a recorded parent area and no earlier result, so listeners hear
			// onSizeChanged at most once per orientation.
			if(fixedLandscapeWidth<=0 && fixedLandscapeHeight<=0 && landscapeWidth>0 && landscapeHeight>0){
				ScreenSize size = computeOptimalSize(landscapeWidth, landscapeHeight, ratioWidth, ratioHeight);
				fixedLandscapeWidth = size.getWidth();
				fixedLandscapeHeight = size.getHeight();
				if(playerListener != null) playerListener.onSizeChanged();
				BratanorLog.logInfo("Land Fixed video size set!!(w" + fixedLandscapeWidth + ",h"+fixedLandscapeHeight+")");
			}
		}else{
			if(fixedPortraitWidth<=0 && fixedPortraitHeight<=0 && portraitWidth>0 && portraitHeight>0){
				ScreenSize size = computeOptimalSize(portraitWidth, portraitHeight, ratioWidth, ratioHeight);
				fixedPortraitWidth = size.getWidth();
				fixedPortraitHeight = size.getHeight();
				if(playerListener != null) playerListener.onSizeChanged();
				BratanorLog.logInfo("Port Fixed video size set!!(w" + fixedPortraitWidth + ",h"+fixedPortraitHeight+")");
			}
		}
	}
	
	/**
	 * Registers this view as the surface callback so surfaceCreated can attach the player. It also
	 * builds the progress task that startTimer will schedule.
	 */
	private void initView() {
		videoWidth = -1;
		videoHeight = -1;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.lockCanvas();
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		state = MEDIA_STATUS_IDLE;
		createProgressTask();
	}
	
	/**
	 * Stops any live timer, then builds a new task only when progressTask is null, as it is after
	 * cancelTimer. A cancelled TimerTask cannot be scheduled again, so startTimer needs a fresh
	 * one.
	 */
	private void createProgressTask(){
		if( progressTimer != null ) {
			progressTimer.cancel();
			progressTimer.purge();
			if( progressTask != null ) progressTask.cancel();
		}
		if( progressTask == null ){
			progressTask = new TimerTask() {
		        @Override
		        public void run() {
		        	BratanorLog.logDebug("TimerTask Start ----");
		        	// Position above zero shows playback has really advanced. The message hands
		        	// work to the handler's thread, and cancelling right after makes this fire
		        	// only once.
		        	if( getCurrentPosition() > 0 ){
			            handler.sendEmptyMessage(MSG_PROGRESS_UPDATE); //sends message to Handler to update your UI with progress
			            cancelTimer();
		        	}
		        }
		    };
		}
	}
	
	private void startTimer(){
		BratanorLog.logDebug("Video ------- startTimer() ---- ");
		// timerRunning blocks a second schedule; the task runs immediately and then every 100 ms
		// on the Timer's own thread.
		if(timerRunning == false && progressTask != null){
			timerRunning = true;
			progressTimer= new Timer();
			
			progressTimer.schedule(progressTask, 0, 100);
		}
	}
	
	/**
	 * Drops both timer and task, so createProgressTask must run before startTimer can schedule
	 * again.
	 */
	private void cancelTimer() {
		BratanorLog.logDebug("Video cancelTimer");
		if( timerRunning == true ) {
			timerRunning = false;
			if( progressTimer != null ){
				progressTimer.cancel();
				progressTimer.purge();
				progressTimer = null;
			}
			if( progressTask != null ){
				progressTask.cancel();
				progressTask = null;
			}
		}
    }
	
	/**
	 * Open a video
	 */
	private void openVideo() {
		// Both a path and a surface holder are needed; without either, nothing is opened and state
		// is unchanged.
		if(videoPath == null || surfaceHolder == null) {
			return;
		}
	    // Tell the music playback service to pause
	    Intent i = new Intent("com.android.music.musicservicecommand");
	    i.putExtra("command", "pause");
	    context.sendBroadcast(i);
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// The player may be reused from an earlier video or from surfaceCreated, so reset
			// returns it to idle before setDataSource.
			mediaPlayer.reset();
			if(volume >= 0) {
				mediaPlayer.setVolume(volume, volume);
			}
			duration = -1;
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation finishes later in onPrepared; until then isPlayable is false, so start
			// is ignored.
			mediaPlayer.prepareAsync();
			state = MEDIA_STATUS_ABOUT_TO_PREPARE;
		} catch (Exception ex) { 
			ex.printStackTrace();
			// Any setup failure is reported as an unknown media error, with the possibly
			// half-configured player passed along.
			state = MEDIA_STATUS_ERROR;
			if(playerListener != null)
				playerListener.onPlaybackError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN);
		}
	}
	
	private void detachListeners(){
		mediaPlayer.setOnPreparedListener(null);
		mediaPlayer.setOnVideoSizeChangedListener(null);
		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.setOnErrorListener(null);
		mediaPlayer.setOnBufferingUpdateListener(null);
	}
	
	/**
	 * Clears only per-video flags, areas and dimensions; fixed sizes, volume, duration and
	 * savedPosition are kept.
	 */
	private void resetState(){
		state = MEDIA_STATUS_IDLE;
		prepared = false;
		portraitSizeSet = false;
		landscapeSizeSet = false;
		portraitWidth = -1;
		portraitHeight = -1;
		landscapeWidth = -1;
		landscapeHeight = -1;
		videoWidth = -1;
		videoHeight = -1;
	}
	
	private boolean isPlayable() {
		return mediaPlayer != null && state!=MEDIA_STATUS_ERROR
				&& state!=MEDIA_STATUS_IDLE && state!=MEDIA_STATUS_ABOUT_TO_PREPARE; 
	}
	
	/**
	 * Creates an handler to do all UI work in the UI thread
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper the handler was created on, so size updates and progress
			// callbacks leave the Timer thread.
			switch ( msg.what ) {
				case MSG_VIDEO_RECALC:
					updateVideoSize();
					break;
				case MSG_PROGRESS_UPDATE:
					// can update progress here
					if( playerListener != null ) {
						playerListener.onProgress();
					}
					break;
				default:
					break;
			}
		}
		
	};
	
	/**
	 * The player is only released when one exists, and resetState then runs. With no player, only
	 * the timer is stopped.
	 */
	public void release() {
		BratanorLog.logInfo("================ VideoPlayer release : "+mediaPlayer+" ================");
		cancelTimer();
		if( mediaPlayer != null ) {
			try {
				// pause on a player that was never started can throw. That skips stop, but the
				// listeners are still detached and the player still released and dropped.
				mediaPlayer.pause();
				mediaPlayer.stop();
			} catch ( Exception e ) { e.printStackTrace(); }
			detachListeners();
			mediaPlayer.release();
			mediaPlayer = null;
			resetState();
		}
	}
	
	/**
	 * Stored so that openVideo can apply it to players created later.
	 */
	public void setVolume(float volume) {
		this.volume = volume;
		if(mediaPlayer != null){
			mediaPlayer.setVolume(volume, volume);
		}
	}
	
	/**
	 * A resize is posted only when the orientation actually changes; any other value silently
	 * becomes portrait with no resize.
	 */
	public void setOrientation(int orientation) {
		BratanorLog.logInfo("BKVideoPlayer - Set Current orientation : "+(orientation==Configuration.ORIENTATION_PORTRAIT?"portrait":"landscape"));
		if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT){
			if(this.orientation != orientation)	handler.sendEmptyMessage(MSG_VIDEO_RECALC);
			this.orientation = orientation;
		}else{
			this.orientation = Configuration.ORIENTATION_PORTRAIT;
		}
	}
	
	/**
	 * Non-positive sizes are ignored. A landscape area is accepted only when width exceeds height.
	 * Once an area is known, every call posts a resize.
	 */
	public void setParentViewSize(int orientation, int width, int height){
		BratanorLog.logInfo("setParentViewSize : "+orientation+" / " + width + " / " + height);
		if(width > 0 && height > 0){
			switch(orientation){
				case Configuration.ORIENTATION_PORTRAIT:
					if(portraitSizeSet == false){
						portraitSizeSet = true;
						portraitWidth = width;
						portraitHeight = height;
					}
					if(portraitSizeSet){
						// portrait dimension setted
						if(prepared){
							fixVideoSize(orientation);
						}
						handler.sendEmptyMessage(MSG_VIDEO_RECALC);
					}
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					if(width > height && landscapeSizeSet == false){
						landscapeSizeSet = true;
						landscapeWidth = width;
						landscapeHeight = height;
					}
					if(landscapeSizeSet){
						// landscape dimension setted
						if(prepared){
							fixVideoSize(orientation);
						}
						handler.sendEmptyMessage(MSG_VIDEO_RECALC);
					}
					break;
			}
		}
	}
	
	public void setPreparedCallback(PreparedCallback callback){
		this.preparedCallback = callback;
	}
	
	public void setPlayerListener(PlayerCallback callback) {
		this.playerListener  = callback;
	}
	
	/**
	 * Sets the video path for the VideoView
	 * @param uri video path
	 */
	public void setVideoPath(String uri) {
		// Opening happens right away, so the path should be set after the surface holder exists.
		this.videoPath = uri;
		openVideo();
		invalidate();
	}
	
	/**
	 * Stops only a playing player and resets only a playable one. createProgressTask rebuilds the
	 * task that cancelTimer dropped. The player object is kept, without listeners, for reuse by
	 * openVideo.
	 */
	public void resetPlayer(){
		BratanorLog.logInfo("================ VideoPlayer reset : "+mediaPlayer+" ================");
		cancelTimer();
		if( mediaPlayer != null ) {
			try {
				if( isPlaying() ){
					mediaPlayer.pause();
					mediaPlayer.stop();
				}
				if( isPlayable() ) {
					mediaPlayer.reset();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(playerListener != null) playerListener.onPlaybackError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN);
			}
			createProgressTask();
			resetState();
			detachListeners();
		}
	}
	
	/**
	 * Uses the size for the current orientation. Without a recorded area it uses the last measured
	 * sizes, and sets both the view and the surface buffer to that result.
	 */
	public void updateVideoSize() {
		ScreenSize size = getVideoSize();
		int w = size.getWidth();
		int h = size.getHeight();
		// Falls back to the sizes carried by the last measure specs.
		if(w <= 0 || h <= 0){
			w = MeasureSpec.getSize(measureWidth);
			h = MeasureSpec.getSize(measureHeight);
		}
		setMeasuredDimension(w, h);
		if(surfaceHolder != null) surfaceHolder.setFixedSize(w, h);
		
		refreshDrawableState();
		BratanorLog.logInfo("BKVideoPlayer size Changed(width : "+w+", changed Height : "+h+")");
	}
	
	public int getState(){
		return state;
	}

	/**
	 * Returns -1 when there is no player or the call throws.
	 */
	public int getCurrentPosition() {
		int ret = -1;
		try {
			if( mediaPlayer != null )
				ret = mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * On an exception returns -1 without touching the cached duration. With no player it returns
	 * the cached value, which starts at -1.
	 */
	public int getDuration() {
		try {
			if( mediaPlayer != null )
				duration = mediaPlayer.getDuration();
		} catch (Exception e) {
			return -1;
		}
		return duration;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * Saves the position only when actually playing, so a later resume can seek back to it.
	 */
	public void pause() {
		cancelTimer();
		if( mediaPlayer != null ) {
			BratanorLog.logInfo("================ VideoPlayer pause : "+mediaPlayer+" ================");
		}
		if( mediaPlayer != null && mediaPlayer.isPlaying() ) {
			savedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			state = MEDIA_STATUS_PAUSE;
		}
	}
	
	/**
	 * Acts only from the PAUSE state set by pause; in any other state the call does nothing.
	 */
	public void resume() {
		if( mediaPlayer != null ) {
			BratanorLog.logInfo("================ VideoPlayer resume : "+mediaPlayer+" ================");
		}
		if( mediaPlayer != null && state==MEDIA_STATUS_PAUSE) {
			mediaPlayer.seekTo(savedPosition);
			mediaPlayer.start();
			state = MEDIA_STATUS_PLAYING;
			savedPosition = 0;
		}
	}

	/**
	 * Does not restart the progress timer; only onPrepared starts it.
	 */
	public void start() {
		BratanorLog.logInfo("================ VideoPlayer start : " + (isPlayable()) + " ================");
		if(isPlayable()) {
			mediaPlayer.start();
			state = MEDIA_STATUS_PLAYING;
		}
	}
	
	/**
	 * Setting IDLE makes isPlayable false, so start does nothing until the video is prepared
	 * again.
	 */
	public void stop() {
		BratanorLog.logInfo("================ VideoPlayer stop : "+mediaPlayer+" ================");
		cancelTimer();
		if( mediaPlayer != null ) {
			mediaPlayer.stop();
			state = MEDIA_STATUS_IDLE;
		}
	}

	/**
	 * Returns -1 by -1 when no area is recorded for the current orientation. Before fixVideoSize
	 * runs, it fits 16:9 into the recorded area.
	 */
	public ScreenSize getVideoSize(){
		int w = -1;
		int h = -1;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(landscapeSizeSet == true){
				if(fixedLandscapeWidth>0 && fixedLandscapeHeight>0){
					w = fixedLandscapeWidth;
					h = fixedLandscapeHeight;
				}else{
					ScreenSize size = computeOptimalSize(landscapeWidth, landscapeHeight, DEFAULT_WIDTH, DEFAULT_HEIGHT);
					w = size.getWidth();
					h = size.getHeight();
				}
			}
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(portraitSizeSet == true){
				if(fixedPortraitWidth>0 && fixedPortraitHeight>0){
					w = fixedPortraitWidth;
					h = fixedPortraitHeight;
				}else{
					ScreenSize size = computeOptimalSize(portraitWidth, portraitHeight, DEFAULT_WIDTH, DEFAULT_HEIGHT);
					w = size.getWidth();
					h = size.getHeight();
				}
			}
		}
		
		BratanorLog.logInfo("getVideoSize : "+w+" / "+h);
		return new ScreenSize(w,h);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if( mp != null && playerListener != null ) {
			playerListener.onPlaybackEnded(mediaPlayer);
		}
		cancelTimer();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		BratanorLog.logInfo("MediaPlayer error(what : "+what+", extra : "+extra+")"); 
		// This specific what/extra pair is only logged. Every other error reaches the listener.
		// Returning false makes MediaPlayer follow up with onCompletion.
		if(what == -38 && extra == 0) {
			BratanorLog.logInfo("MediaPlayer Skip error ("+what+", "+extra+")");
		} else {
			// Error 발생 callback 호출 처리.
			if(playerListener != null && mediaPlayer != null){
				playerListener.onPlaybackError(mediaPlayer, what);
			}
		}
		return false;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureWidth = widthMeasureSpec;
		measureHeight = heightMeasureSpec;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		BratanorLog.logDebug("BKVideoPlayer - onPrepared");
		prepared = true;
		state = MEDIA_STATUS_PREPERED;
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		// Zero dimensions, as with a source that has no video track, turn preparation into an
		// error, and the timer and prepared callback are skipped.
		if( videoWidth > 0 && videoHeight > 0 ) {
			handler.sendEmptyMessage(MSG_VIDEO_RECALC);
			if(preparedCallback != null && mediaPlayer != null) preparedCallback.onReady(mediaPlayer);
			startTimer();
		} else {
			state = MEDIA_STATUS_ERROR;
			if(playerListener != null && mediaPlayer != null) playerListener.onPlaybackError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN);
		}
	}
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		BratanorLog.logInfo("onVideoSizeChanged : "+width+" / "+height);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		BratanorLog.logInfo("================ Surface created ================");
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setOnPreparedListener(this);
		}catch (Exception e) {
			if(playerListener != null) playerListener.onPlaybackError(mediaPlayer, -1);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		BratanorLog.logInfo("================== Surface destroyed =====================");
	}
	
	/**
	 * Attached in openVideo, but it ignores every buffering update.
	 */
	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener(){
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };
}
