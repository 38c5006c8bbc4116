/*
 * Implements press-back-twice-to-exit: the first press shows a confirmation toast and opens a
 * 1.5-second window, and a second press inside that window reports that the activity may finish.
 * The window is a static flag shared by all callers; CntTimer's constructor sets it and the
 * timer's finish clears it.
 */
package io.bluemoon.helper;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.daltator.fandomMainLibrary.R;

public class FinishHelper
{
	private static Toast toast;
	private static boolean bBack = false;
	public static boolean  onBackPressed(Activity act)
	{
		boolean isFinish = false;

		// Example: presses at 0 ms and 1000 ms return false and then true, while a second press at
		// 2000 ms finds the window closed and shows the toast again.
		if(bBack == false) {
			toast = Toast.makeText(act, R.string.finishConfirm, Toast.LENGTH_SHORT);

			toast.show();
			CntTimer timer = new CntTimer(1500, 1000);
			timer.start();
		} else{
			if(toast != null)
				toast.cancel();
			toast = null;

			isFinish = true;
		}

		return isFinish;
	}

	static class CntTimer extends CountDownTimer{

		public CntTimer(long millisInFuture,
						long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
			bBack = true;
		}

		@Override
		public void onFinish()
		{
			bBack = false;
		}

		/**
		 * Ticks need no work; only the end of the countdown matters.
		 */
		@Override
		public void onTick(long millisUntilFinished)
		{

		}
	}
}
