/*
 * Runs a one-shot emulator check: with() builds a detector bound to the main looper, and detect()
 * runs the build-property and QEMU-file tests on a new thread, then posts the boolean back through
 * a Handler on that looper. Each detect call starts its own thread, and no result is cached
 * between calls.
 */
package com.zenlero.sdk.check;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Tells whether the app runs on an emulator, from the build properties and the files an emulator
 * image carries. The check runs on a worker thread and reports on the main thread.
 */
public class EmulatorDetector {

	public interface OnEmulatorDetectorListener {
		void onResult(boolean isEmulator);
	}

	private static final String[] QEMU_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
			"/sys/qemu_trace", "/system/bin/qemu-props"};

	private final Handler mHandler;

	private EmulatorDetector(Context context) {
		// Uses the main looper of the given context, so onResult runs on the UI thread no matter
		// which thread called detect.
		mHandler = new Handler(context.getMainLooper());
	}

	public static EmulatorDetector with(Context context) {
		return new EmulatorDetector(context);
	}

	public void detect(final OnEmulatorDetectorListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean isEmulator = isEmulator();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onResult(isEmulator);
					}
				});
			}
		}).start();
	}

	/**
	 * The property tests run first and stop at the first match. The QEMU files are probed only
	 * when no property matches, and any one existing file is enough to return true.
	 */
	private static boolean isEmulator() {
		if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
				|| Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.startsWith("sdk_")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")))
			return true;
		for (String path : QEMU_FILES) {
			if (new File(path).exists()) return true;
		}
		return false;
	}
}
