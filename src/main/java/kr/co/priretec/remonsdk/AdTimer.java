/*
 * A process-wide timer built on a main-looper Handler. start stores the target handler and period
 * and posts tick; tick either clears the target when once is set or re-posts itself, then sends
 * MSG_TIMER to the target. pause removes the pending tick and records the time left until dueAt,
 * and resume posts it again after that remainder.
 */
package kr.co.priretec.remonsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Sends message 101 to a Handler after the given seconds, once or again every period.<br>
 * Pause keeps the time left, resume counts it down from there.<br>
 */
public class AdTimer
{
	public static final int MSG_TIMER = 101;

	private static AdTimer instance = null;

	private final Handler timerHandler = new Handler(Looper.getMainLooper());
	private Handler target = null;
	private long periodMs = 0;
	private boolean once = false;
	private long dueAt = 0;
	private long leftMs = 0;
	private boolean paused = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run()
		{
			Handler h = target;
			// target is read into h first because a one-shot run clears it before sending; a
			// repeating run schedules the next tick from now, before the message goes out.
			if(once)	target = null;
			else		schedule(periodMs);
			if(h != null)	h.sendEmptyMessage(MSG_TIMER);
		}
	};

	public static synchronized AdTimer getInstance()
	{
		if(instance == null)	instance = new AdTimer();
		return instance;
	}

	public static synchronized void releaseInstance()
	{
		// stop removes the pending tick, so a released instance posts nothing more.
		if(instance != null)	instance.stop();
		instance = null;
	}

	public void start(int seconds, Handler handler)
	{
		start(seconds, handler, false);
	}

	public void start(int seconds, Handler handler, boolean once)
	{
		// Clears any earlier run and its paused state, so a new start never inherits a stale tick.
		stop();
		this.target = handler;
		this.periodMs = seconds * 1000L;
		this.once = once;
		schedule(periodMs);
	}

	private void schedule(long delayMs)
	{
		timerHandler.removeCallbacks(tick);
		dueAt = SystemClock.uptimeMillis() + delayMs;
		timerHandler.postAtTime(tick, dueAt);
	}

	public void stop()
	{
		timerHandler.removeCallbacks(tick);
		target = null;
		paused = false;
	}

	public void pause()
	{
		if(target == null || paused)	return;
		timerHandler.removeCallbacks(tick);
		// Clamped at zero when the tick is already overdue; a tick due 200 ms ago resumes with no
		// delay.
		leftMs = Math.max(0, dueAt - SystemClock.uptimeMillis());
		paused = true;
	}

	public void resume()
	{
		if(!paused)	return;
		paused = false;
		if(target != null)	schedule(leftMs);
	}

	public boolean isPause()
	{
		return paused;
	}
}
