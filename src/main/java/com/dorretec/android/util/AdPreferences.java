/*
 * Stores string settings in an app-private SharedPreferences file that the constructor opens once.
 * getString returns "" for missing keys, and setString writes each value with its own commit.
 */
package com.dorretec.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

	private SharedPreferences settingActivity = null;

	public AdPreferences(Context context) {
		settingActivity = context.getSharedPreferences("Mezzo_Preference",
				Context.MODE_PRIVATE);
	}

	public boolean exist(String item) {
		if (null != settingActivity) {
			return settingActivity.contains(item);
		}
		return false;
	}

	public String getString(String item) {
		if (null != settingActivity) {
			// A missing key returns "", so only exist can tell an absent key from one stored as
			// "".
			return settingActivity.getString(item, "");
		}

		return "";
	}

	public void setString(String item, String value) {
		if (null != settingActivity) {
			SharedPreferences.Editor prefEditor = settingActivity.edit();
			if (null != prefEditor) {
				prefEditor.putString(item, value);
				// commit writes to storage on the calling thread before it returns, so each
				// setString call waits for its own write.
				prefEditor.commit();
			}
		}
	}
}
