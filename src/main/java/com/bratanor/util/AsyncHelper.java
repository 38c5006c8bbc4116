package com.bratanor.util;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncHelper {

	/**
	 * Runs the task on the shared thread pool where the platform has one (API 11 and up), so it
	 * does not queue behind other serial tasks.
	 */
	public static void execute(AsyncTask<Void, Void, Object> task) {
		// executeOnExecutor exists only from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Older platforms take the plain execute.
			task.execute();
		}
	}
}
