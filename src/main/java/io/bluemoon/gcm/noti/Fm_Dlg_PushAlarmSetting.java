/*
 * A dialog fragment for the push alarm settings, where sound, vibration and sleep-mode popup
 * toggles are saved as soon as they are tapped. A second step lets the user pick a mute time. The
 * dialog reads the stored values into fields and into each button's selected state when its view
 * is created. On clicks it flips a value, shows it on the button and writes it back through the
 * preference helpers. The optional star SNS toggle appears only when the fragment was created with
 * type 1.
 */
package io.bluemoon.gcm.noti;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.DialogFragmentBase;
import io.bluemoon.helper.AlarmPreferencesHelper;

public class Fm_Dlg_PushAlarmSetting extends DialogFragmentBase implements View.OnClickListener{

	/**
	 * Read from the arguments, where 1 adds the star SNS toggle; an instance made with the plain
	 * constructor has no arguments, so type stays 0.
	 */
	private int type;
	
	View rlStarSNSAlarm;
	TextView tvTitle;
	TextView tvAlarmMuteDesc;
	View vAlarmSettingStep1_default, vAlarmSettingStep2_MuteTime, butAlarmMuteInWhile, butPopupAlarmOnOff, butSoundAlarmOnOff, butVibrateAlarmOnOff;
	View butMuteTimeConfirm;
	RadioGroup rgMuteTime;
	
	
	/**
	 * These mirror the stored preferences, and each button's selected state is kept equal to its
	 * field.
	 */
	boolean isSoundAlarm, isVibrateAlarm, isAlarmWhenSleepMode; 
		
	
	/**
	 * Stores type in the arguments Bundle, which is how the value survives fragment recreation;
	 * the plain constructor leaves it unset.
	 */
	public static Fm_Dlg_PushAlarmSetting newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		
		Fm_Dlg_PushAlarmSetting fm = new Fm_Dlg_PushAlarmSetting();
		fm.setArguments(args);
		return fm;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears the window background and drops the title bar; requestFeature has to run before
		// the dialog's content view is set, and that happens after onCreateView returns.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt("type");
		}
		View view = inflater.inflate(R.layout.layout_push_alarm_setting, null);
		
		// type must be read first because initViews branches on it, and initViews must run before
		// getAlarmSetting, which writes into the buttons initViews finds.
		initViews(view);
		getAlarmSetting();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void initViews(View v) {
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvAlarmMuteDesc = (TextView) v.findViewById(R.id.tvAlarmMuteDesc);
		
		vAlarmSettingStep1_default = v.findViewById(R.id.vAlarmSettingStep1_default);
		vAlarmSettingStep2_MuteTime = v.findViewById(R.id.vAlarmSettingStep2_MuteTime);
		
		butAlarmMuteInWhile = v.findViewById(R.id.butAlarmMuteInWhile);
		butSoundAlarmOnOff = v.findViewById(R.id.butSoundAlarmOnOff);
		butVibrateAlarmOnOff = v.findViewById(R.id.butVibrateAlarmOnOff);
		butPopupAlarmOnOff = v.findViewById(R.id.butPopupAlarmOnOff);
		
		// The star SNS row is looked up and wired only for type 1, so its branch in onClick is
		// reached only then. Its state goes through the io.bluemoon.helper preference helper,
		// while the other toggles use io.bluemoon.gcm's helper.
		if (type == 1) {
			rlStarSNSAlarm = v.findViewById(R.id.rlStarSNSAlarm);
			rlStarSNSAlarm.setSelected(AlarmPreferencesHelper.getStarSNSAlarmSetting(getActivity()));
			rlStarSNSAlarm.setVisibility(View.VISIBLE);
			rlStarSNSAlarm.setOnClickListener(this);
		}
		
		butAlarmMuteInWhile.setOnClickListener(this);
		butSoundAlarmOnOff.setOnClickListener(this);
		butVibrateAlarmOnOff.setOnClickListener(this);
		butPopupAlarmOnOff.setOnClickListener(this);
		
		
		butMuteTimeConfirm = v.findViewById(R.id.butMuteTimeConfirm);
		rgMuteTime = (RadioGroup)v.findViewById(R.id.rgMuteTime);
		butMuteTimeConfirm.setOnClickListener(this);
	}
	
	private void getAlarmSetting() {
		isSoundAlarm = io.bluemoon.gcm.AlarmPreferencesHelper.getSoundAlarmSetting(getActivity());
		isVibrateAlarm = io.bluemoon.gcm.AlarmPreferencesHelper.getVibrateSetting(getActivity());
		isAlarmWhenSleepMode = 
				io.bluemoon.gcm.AlarmPreferencesHelper.getMessageArriveAlarmPopupWhenSleepModeSetting(getActivity());
		
		butSoundAlarmOnOff.setSelected(isSoundAlarm);
		butVibrateAlarmOnOff.setSelected(isVibrateAlarm);
		butPopupAlarmOnOff.setSelected(isAlarmWhenSleepMode);
	}

	/**
	 * Each toggle inverts the button's current selected state, shows the result and saves it at
	 * once; for example, sound selected true becomes false and false is stored. The mute flow has
	 * two steps: butAlarmMuteInWhile swaps to the time picker, and butMuteTimeConfirm saves the
	 * choice and swaps back.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.butAlarmMuteInWhile) {
			vAlarmSettingStep1_default.setVisibility(View.GONE);
			vAlarmSettingStep2_MuteTime.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.settingAlarmMute);
		} else if (id == R.id.butSoundAlarmOnOff) {
			isSoundAlarm = !butSoundAlarmOnOff.isSelected(); 
			butSoundAlarmOnOff.setSelected(isSoundAlarm);
			io.bluemoon.gcm.AlarmPreferencesHelper.setSoundAlarmSetting(getActivity(), isSoundAlarm);
		} else if (id == R.id.butVibrateAlarmOnOff) {
			isVibrateAlarm = !butVibrateAlarmOnOff.isSelected(); 
			butVibrateAlarmOnOff.setSelected(isVibrateAlarm);
			io.bluemoon.gcm.AlarmPreferencesHelper.setVibrateSetting(getActivity(), isVibrateAlarm);
		} else if (id == R.id.butPopupAlarmOnOff) {
			isAlarmWhenSleepMode = !butPopupAlarmOnOff.isSelected(); 
			butPopupAlarmOnOff.setSelected(isAlarmWhenSleepMode);
			io.bluemoon.gcm.AlarmPreferencesHelper.setMessageArriveAlarmPopupWhenSleepModeSetting(getActivity(), isAlarmWhenSleepMode);
		} else if (id == R.id.butMuteTimeConfirm) {
			vAlarmSettingStep1_default.setVisibility(View.VISIBLE);
			vAlarmSettingStep2_MuteTime.setVisibility(View.GONE);
			
			// Stores the checked radio button's view id, or -1 if none is checked, rather than a
			// time value, and then refreshes the description text from the stored setting.
			io.bluemoon.gcm.AlarmPreferencesHelper.setMessageAlarmMuteTime(getActivity(), rgMuteTime.getCheckedRadioButtonId());
			io.bluemoon.gcm.AlarmPreferencesHelper.printMuteTimeDesc(getActivity(), tvAlarmMuteDesc);
			
			tvTitle.setText(R.string.setting_push_alarm);
		} else if (id == R.id.rlStarSNSAlarm) {
			boolean selectedState = (!rlStarSNSAlarm.isSelected()) ? true : false;
			rlStarSNSAlarm.setSelected(selectedState);
			AlarmPreferencesHelper.setStarSNSAlarmSetting(getActivity(), selectedState);
		}
	}
}
