/*
 * Listens to the mute-time radio group and, on a choice, stores the checked button's view id as
 * the message alarm mute time through AlarmPreferencesHelper. It then clears the group and leaves
 * the screen with the activity's back action.
 */
package io.bluemoon.activity.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.helper.AlarmPreferencesHelper;

/**
 * Mutes message alarms for the chosen while, then goes back to the alarm settings.
 */
public class Fm_MessageMuteTime extends FragmentWithAllowBackPressed implements RadioGroup.OnCheckedChangeListener {

	public Fm_MessageMuteTime() {
		super(R.layout.fm_message_mute_time);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		((RadioGroup) v.findViewById(R.id.rgMuteTime)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onResume() {
		getRealActivity().setTitle(R.string.settingAlarmMuteTime);
		super.onResume();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck() calls this listener again with -1, and this test ignores that second call.
		// Without it the stored value would be overwritten and back would be pressed twice.
		if (checkedId != -1) {
			// The raw view id of the checked button is what gets stored.
			AlarmPreferencesHelper.setMessageAlarmMuteTime(getActivity(), checkedId);
			group.clearCheck();
			getRealActivity().onBackPressed();
		}
	}

	@Override
	protected FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}
}
