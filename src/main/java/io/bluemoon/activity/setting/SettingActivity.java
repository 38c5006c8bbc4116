/*
 * Concrete settings screen that opens the star time alarm settings activity when asked.
 */
package io.bluemoon.activity.setting;

import io.bluemoon.activity.startime.StarTimeAlarmSettingActivity;

public class SettingActivity extends SettingBaseActivity {

	@Override
	public void showStarTimeSettingView() {

		StarTimeAlarmSettingActivity.startActivity(this);
	}

}
