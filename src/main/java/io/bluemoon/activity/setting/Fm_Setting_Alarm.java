/*
 * Shows the alarm and push settings as rows whose selected state mirrors booleans held by
 * AlarmPreferencesHelper. initViews looks up the rows and registers this fragment as their click
 * listener. onActivityCreated then copies each stored value into its row and prints the mute time
 * text, so initViews has to have run first. A click flips a row's selected state and writes the
 * new value back, except the mute time row, which opens Fm_MessageMuteTime. The message arrival
 * switch acts as a master whose value enables or disables five dependent rows.
 */
package io.bluemoon.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.helper.AlarmPreferencesHelper;
import io.bluemoon.utils.ViewUtil;

public class Fm_Setting_Alarm extends FragmentWithAllowBackPressed implements
		View.OnClickListener {

	/**
	 * Master switch row; its selected state decides whether the dependent rows accept input.
	 */
	private RelativeLayout rlMessageArriveAlarm;
	private RelativeLayout rlPreview;
	private RelativeLayout rlMessageArriveAlarmToast;
	private RelativeLayout rlMessageArriveAlarmPopupWhenSleepMode;
	private RelativeLayout rlStarSNSAlarm;
	private RelativeLayout rlSoundAlarm;
	private RelativeLayout rlVibrateAlarm;
	private RelativeLayout rlMessageMuteTime;
	/**
	 * Filled by AlarmPreferencesHelper.printMuteTimeDesc when the activity is created.
	 */
	private TextView tvMessageMuteTimeDesc;

	public Fm_Setting_Alarm() {
		super(R.layout.fm_setting_alarm);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPreferences();
		AlarmPreferencesHelper.printMuteTimeDesc(getActivity(), tvMessageMuteTimeDesc);
	}

	private void initPreferences(){
		boolean isMessageArriveAlarm = AlarmPreferencesHelper.getMessageArriveAlarmSetting(getActivity());
		// The master value is read once and reused below, so the dependent rows' enabled state
		// matches the stored value before any click.
		rlMessageArriveAlarm.setSelected(isMessageArriveAlarm);

		rlPreview.setSelected(AlarmPreferencesHelper.getPreviewSetting(getActivity()));
		rlMessageArriveAlarmToast.setSelected(AlarmPreferencesHelper.getMessageArriveAlarmToastSetting(getActivity()));
		rlMessageArriveAlarmPopupWhenSleepMode.setSelected(AlarmPreferencesHelper.getMessageArriveAlarmPopupWhenSleepModeSetting(getActivity()));
		rlSoundAlarm.setSelected(AlarmPreferencesHelper.getSoundAlarmSetting(getActivity()));
		rlVibrateAlarm.setSelected(AlarmPreferencesHelper.getVibrateSetting(getActivity()));
		rlStarSNSAlarm.setSelected(AlarmPreferencesHelper.getStarSNSAlarmSetting(getActivity()));

		turnOnOffChildSetting(isMessageArriveAlarm);

	}

	@Override
	public void initViews(LayoutInflater inflater, View v) {

		tvMessageMuteTimeDesc = (TextView) v.findViewById(R.id.tvMessageMuteTimeDesc);
		rlMessageMuteTime = (RelativeLayout) v.findViewById(R.id.rlMessageMuteTime);
		rlMessageArriveAlarm = (RelativeLayout) v.findViewById(R.id.rlMessageArriveAlarm);
		rlPreview = (RelativeLayout) v.findViewById(R.id.rlPreview);
		rlMessageArriveAlarmToast = (RelativeLayout) v.findViewById(R.id.rlMessageArriveAlarmToast);
		rlMessageArriveAlarmPopupWhenSleepMode = (RelativeLayout) v.findViewById(R.id.rlMessageArriveAlarmPopupWhenSleepMode);
		rlSoundAlarm = (RelativeLayout) v.findViewById(R.id.rlSoundAlarm);
		rlVibrateAlarm = (RelativeLayout) v.findViewById(R.id.rlVibrateAlarm);
		rlStarSNSAlarm = (RelativeLayout) v.findViewById(R.id.rlStarSNSAlarm);

		rlMessageMuteTime.setOnClickListener(this);
		rlMessageArriveAlarm.setOnClickListener(this);
		rlPreview.setOnClickListener(this);
		rlMessageArriveAlarmToast.setOnClickListener(this);
		rlMessageArriveAlarmPopupWhenSleepMode.setOnClickListener(this);
		rlSoundAlarm.setOnClickListener(this);
		rlVibrateAlarm.setOnClickListener(this);
		rlStarSNSAlarm.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		// The title is reapplied on each resume rather than once at creation.
		getRealActivity().setTitle(R.string.settingAlarmBackgroundPush);
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		// Every branch but the mute time row follows one pattern: invert the row's current
		// selected state, show it, then persist it. The view state is therefore the source of the
		// new value.
		int id = v.getId();

		if(id == R.id.rlMessageMuteTime){
			getRealActivity().replaceMainFragment(Fm_MessageMuteTime.class, true);
		}else if (id == R.id.rlMessageArriveAlarm) {
			// Turning the master off disables the dependent rows, but their own stored values are
			// left as they are.
			boolean selected = !rlMessageArriveAlarm.isSelected();
			rlMessageArriveAlarm.setSelected(selected);
            AlarmPreferencesHelper.setMessageArriveAlarmSetting(getActivity(), selected);
			turnOnOffChildSetting(selected);
		} else if (id == R.id.rlPreview) {
			boolean selected = !rlPreview.isSelected();
			rlPreview.setSelected(selected);
            AlarmPreferencesHelper.setPreviewSetting(getActivity(), selected);
		} else if (id == R.id.rlMessageArriveAlarmToast) {
			boolean selected = !rlMessageArriveAlarmToast.isSelected();
			rlMessageArriveAlarmToast.setSelected(selected);
            AlarmPreferencesHelper.setMessageArriveAlarmToastSetting(getActivity(), selected);
		} else if (id == R.id.rlMessageArriveAlarmPopupWhenSleepMode) {
			boolean selected = !rlMessageArriveAlarmPopupWhenSleepMode.isSelected();
			rlMessageArriveAlarmPopupWhenSleepMode.setSelected(selected);
            AlarmPreferencesHelper.setMessageArriveAlarmPopupWhenSleepModeSetting(getActivity(), selected);
		} else if (id == R.id.rlStarSNSAlarm) {
            // The star SNS row is not among the rows the master switch disables, so it stays
            // clickable when message alarms are off.
            boolean selected = !rlStarSNSAlarm.isSelected();
            rlStarSNSAlarm.setSelected(selected);
            AlarmPreferencesHelper.setStarSNSAlarmSetting(getActivity(), selected);
        } else if (id == R.id.rlSoundAlarm) {
			boolean selected = !rlSoundAlarm.isSelected();
			rlSoundAlarm.setSelected(selected);
            AlarmPreferencesHelper.setSoundAlarmSetting(getActivity(), selected);
		} else if (id == R.id.rlVibrateAlarm) {
			boolean selected = !rlVibrateAlarm.isSelected();
			rlVibrateAlarm.setSelected(selected);
            AlarmPreferencesHelper.setVibrateSetting(getActivity(), selected);
		}

	}

	/**
	 * Applies ViewUtil.setEnableAll to the preview, toast, sleep mode popup, sound and vibrate
	 * rows; the star SNS and mute time rows are never touched here.
	 */
	private void turnOnOffChildSetting(boolean turnOnOff) {
		ViewUtil.setEnableAll(rlPreview, turnOnOff);
		ViewUtil.setEnableAll(rlMessageArriveAlarmToast, turnOnOff);
		ViewUtil.setEnableAll(rlMessageArriveAlarmPopupWhenSleepMode, turnOnOff);
		ViewUtil.setEnableAll(rlSoundAlarm, turnOnOff);
		ViewUtil.setEnableAll(rlVibrateAlarm, turnOnOff);
	}

	@Override
	public FandomBaseActivity getRealActivity() {
		// Casts the host activity, so a host that is not a FandomBaseActivity fails here with a
		// ClassCastException.
		return (FandomBaseActivity) getActivity();
	}

}
