package com.bratanor.util;

import android.os.Looper;

import java.util.IllegalFormatException;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and states.
 */
public final class Preconditions {

	/**
	 * A bad template or mismatched arguments never throw here; the raw template is returned
	 * instead, and a null template becomes "null".
	 */
	private static String format(String errorMessageTemplate, Object... errorMessageArgs) {
		// start substituting the arguments into the '%s' placeholders
		String errorMessage = String.valueOf(errorMessageTemplate);
		try {
			errorMessage = String.format(errorMessage, errorMessageArgs);
		} catch (IllegalFormatException unexpected) {
			// do nothing
		}

		return errorMessage;
	}

	/**
	 * Ensures that an object reference passed as a parameter to the calling
	 * method is not null.
	 *
	 * @param value
	 *            an object reference
	 * 
	 * @throws NullPointerException
	 *             if {@code value} is null
	 */
	public static void checkNotNull(Object value) {
		checkReference(value, true, "Object can not be null.", "");
	}

	/**
	 * Ensures that an object reference passed as a parameter to the calling
	 * method is not null.
	 *
	 * @param reference
	 *            an object reference
	 * @param errorMessage
	 *            message of the exception
	 * 
	 * @throws NullPointerException
	 *             if {@code reference} is null
	 */
	public static void checkNotNull(Object reference, String errorMessage) {
		checkReference(reference, true, errorMessage, "");
	}

	/**
	 * Ensures that the calling code runs on the main thread.
	 *
	 * @param errorMessage
	 *            message of the exception
	 * 
	 * @throws IllegalStateException
	 *             if called from another thread
	 */
	public static void checkMainThread(String errorMessage) {
		isMainThread(true, errorMessage, "");
	}

	/**
	 * Compares loopers, so a background thread without a looper (myLooper null) counts as off the
	 * main thread. Returns false without throwing when throwing is false.
	 */
	private static boolean isMainThread(boolean throwing, String errorMessageTemplate, Object... errorMessageArgs) {
		boolean success = Looper.getMainLooper().equals(Looper.myLooper());
		if (!success) {
			String errorMessage = format(errorMessageTemplate, errorMessageArgs);
			if (throwing) {
				throw new IllegalStateException(errorMessage);
			}
		}

		return success;
	}

	/**
	 * Any message formatting happens only on failure, so the success path costs just the null
	 * test.
	 */
	private static boolean checkReference(Object reference, boolean throwing, String errorMessageTemplate, Object... errorMessageArgs) {
		boolean success = true;
		if (reference == null) {
			success = false;
			String errorMessage = format(errorMessageTemplate, errorMessageArgs);
			if (throwing) {
				throw new NullPointerException(errorMessage);
			}
		}
		return success;
	}
	
	// null check that only throws when enabled
	public static final class NullCheck {

		private static volatile boolean enabled = false;
		
		/**
		 * Checks that an object reference is not null.
		 *
		 * @param value
		 *            an object reference
		 *
		 * @return whether the reference is not null
		 * 
		 * @throws NullPointerException
		 *             if {@code value} is null and throwing is enabled
		 */
		public static boolean checkNotNull(Object value) {
			return checkReference(value, enabled, "Object can not be null.", "");
		}

	}

}
