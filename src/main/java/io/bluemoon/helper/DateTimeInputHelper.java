/*
 * Binds a ScheduleDTO's start and end Calendars to date and time buttons, a time-type radio group
 * and two labels, and edits those Calendars in place through date and time picker dialogs. Each
 * show*PickerDialog call stores a "from" code in the dialog arguments: 0 is start date, 1 start
 * time, 2 end date and 3 end time. onDateSet and onTimeSet read that code back to choose which
 * Calendar to change. After each edit, startTimeChk or endTimeChk keeps the start no later than
 * the end and tells the caller whether the other side's button must be redrawn. The radio group
 * stores the DTO's timeType and hides or shows the end and time controls.
 */
package io.bluemoon.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.StringUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeInputHelper implements RadioGroup.OnCheckedChangeListener ,
											DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener
{
	FragmentActivity  activity;

	/**
	 * Schedule being edited; startTime and endTime normally refer to its own Calendar objects, so
	 * picker changes land directly in it.
	 */
	ScheduleDTO scheduleDTO;

	Button butStartDate;
	Button butEndDate;
	Button butStartTime;
	Button butEndTime;

	TextView tvStart;
	TextView tvEnd;

	RadioGroup rgTimeInputType;
	RadioButton rbUnKnown;
	RadioButton rbAllDay;
	RadioButton rbTimeSelect;

	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;

	Calendar startTime;
	Calendar endTime;

	Calendar today = Calendar.getInstance();

	/**
	 * Locale AM/PM labels from DateFormatSymbols; index 0 is AM and 1 is PM, picked by hour / 12
	 * in setTimeView.
	 */
	final String[] mAmpm;

	public DateTimeInputHelper(
			FragmentActivity activity,
			ScheduleDTO schedule,

			Button butStartDate,
			Button butEndDate,
			Button butStartTime,
			Button butEndTime,

			RadioGroup rgTimeInputType,
			RadioButton rbUnKnown,
			RadioButton rbAllDay,
			RadioButton rbTimeSelect,


			TextView tvStart,
			TextView tvEnd
	)
	{
		// A missing schedule becomes a new DTO whose start and end are both the current moment, so
		// every later Calendar access has an object to work on.
		if (schedule == null)
		{
			schedule = new ScheduleDTO();
			schedule.startTime = Calendar.getInstance();
			schedule.endTime = Calendar.getInstance();
		}

		this.activity = activity;
		this.scheduleDTO = schedule;
		// timeType must be non-null before initView, because a switch on a null enum throws.
		if (scheduleDTO.timeType == null)
			scheduleDTO.timeType = ScheduleDTO.TimeType.UnKnown;

		startTime = schedule.startTime;
		endTime = schedule.endTime;

		this.butStartDate = butStartDate;
		this.butEndDate = butEndDate;
		this.butStartTime = butStartTime;
		this.butEndTime = butEndTime;

		this.tvStart = tvStart;
		this.tvEnd = tvEnd;

		this.rgTimeInputType = rgTimeInputType;
		this.rbUnKnown = rbUnKnown;
		this.rbAllDay = rbAllDay;
		this.rbTimeSelect = rbTimeSelect;
		// Must be read before initView, which formats the time buttons with it.
		mAmpm = ((new DateFormatSymbols()).getAmPmStrings());

		initView();
	}


	/**
	 * Swaps in another schedule and points startTime and endTime at its Calendars; the buttons
	 * keep showing the old values until setDateView or setTimeView runs again.
	 */
	public void setScheduleDTO(ScheduleDTO scheduleDTO) {
		this.scheduleDTO = scheduleDTO;

		if (scheduleDTO.timeType == null)
			scheduleDTO.timeType = ScheduleDTO.TimeType.UnKnown;
		startTime = scheduleDTO.startTime;
		endTime = scheduleDTO.endTime;
	}

	/**
	 * Buttons-only form: it creates a fresh schedule and passes null for the radio group, radio
	 * buttons and labels, so initView skips the radio setup.
	 */
	public DateTimeInputHelper(
			FragmentActivity activity,
			Button stStartDate,
			Button stEndDate,
			Button stStartTime,
			Button stEndTime)
	{
		this(activity, null, stStartDate, stEndDate, stStartTime, stEndTime, null, null, null, null, null, null);
	}

	private void initView()
	{
		if(rgTimeInputType != null) {
			// The listener is registered before check() so the check fires onCheckedChanged, which
			// applies the matching visibility and icon.
			rgTimeInputType.setOnCheckedChangeListener(this);
			switch (scheduleDTO.timeType)
			{
				case UnKnown:
					rgTimeInputType.check(R.id.rbUnKnown);
					break;
				case AllDay:
					rgTimeInputType.check(R.id.rbAllDay);
					break;
				case TimeSelect:
					rgTimeInputType.check(R.id.rbTimeSelect);
					break;

			}
		}

		setDateView(butStartDate, startTime);
		setDateView(butEndDate, endTime);

		setTimeView(butStartTime, startTime);
		setTimeView(butEndTime, endTime);
	}

	public void setTimeView(Button but, Calendar calendar) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Converts 0–23 to a 12-hour clock: hour 0 gives 12 with mAmpm[0], hour 12 gives 12 with
		// mAmpm[1], and hour 13 gives 1 with mAmpm[1].
		int _12hours = hour % 12;
		if (_12hours == 0) {
			_12hours = 12;
		}

		String strHour =  StringUtil.markToZeroForTime(_12hours);
		String strMin = StringUtil.markToZeroForTime(minute);
		but.setText(mAmpm[hour / 12] + " " + strHour + " : " + strMin);
	}

	public void setDateView(Button but, Calendar time) {


		but.setText(DateUtil.calendarToStr(time, "yyyy. MM. dd (E)"));
	}

	/**
	 * Presets the picker to the start time (from 1) or the end time (from 3); any other code
	 * presets 00:00. The dialog is built once and then reused with new start values. The from code
	 * is rewritten into its arguments on every call because onTimeSet reads it back from this
	 * field.
	 */
	public void showTimePickerDialog(int from)
	{
		int hour = 0;
		int min = 0;
		switch(from)
		{
			case 1:
				hour = startTime.get(Calendar.HOUR_OF_DAY);
				min = startTime.get(Calendar.MINUTE);
				break;

			case 3:
				hour = endTime.get(Calendar.HOUR_OF_DAY);
				min = endTime.get(Calendar.MINUTE);
				break;
		}

		if(timePickerDialog == null){
			timePickerDialog = TimePickerDialog.newInstance(this, hour, min, false);

		}else
		{
			timePickerDialog.setStartTime(hour, min);
		}

		Bundle args = new Bundle();
		args.putInt("from",from);
		timePickerDialog.setArguments(args);

		timePickerDialog.show(activity.getSupportFragmentManager(), "time picker");

	}
	public void showDatePickerDialog(int from)
	{
		// These defaults are used only when from is neither 0 nor 2.
		int year = 2013;
		int month = 11;
		int day = 1;
		switch(from)
		{
			case 0:
				year = startTime.get(Calendar.YEAR);
				month = startTime.get(Calendar.MONTH);
				day = startTime.get(Calendar.DAY_OF_MONTH);
				break;
				case 2:
				year = endTime.get(Calendar.YEAR);
				month = endTime.get(Calendar.MONTH);
				day = endTime.get(Calendar.DAY_OF_MONTH);
				break;
		}

		// Unlike the time picker, a new date dialog is built on every call; onDateSet reads the
		// from code from the dialog it is handed, and the fragment tag includes the code.
		datePickerDialog = DatePickerDialog.newInstance(this, year, month, day);

		Bundle args = new Bundle();
		args.putInt("from",from);
		datePickerDialog.setArguments(args);

		datePickerDialog.setVibrate(true);
		datePickerDialog.setYearRange(2000, 2029);
		datePickerDialog.show(activity.getSupportFragmentManager(), "datepicker" + from);
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
						  int day) {
		// -1 remains when the arguments are missing and matches no case, so the picked date is
		// then ignored.
		int from = -1;
		try {
			from = datePickerDialog.getArguments().getInt("from");
		}catch (Exception e){}
		switch(from)
		{
			case 0://start
				switch (scheduleDTO.timeType)
				{
					// UnKnown and AllDay reset both ends to midnight of the chosen day, then fall
					// through into TimeSelect, which sets the start date again and runs
					// startTimeChk.
					case UnKnown:
					case AllDay:
						startTime.set(year, month, day, 0, 0);
						endTime.set(year, month, day, 0, 0);

					case TimeSelect:
						// Only the date fields change here; the start's hour and minute are kept.
						startTime.set(year, month, day);
						startTimeChk();
						break;
				}

				this.setDateView(butStartDate, startTime);
				this.setDateView(butEndDate,endTime);
				break;
			case 2:
				// Sets only the end date; if it now lies before the start, endTimeChk realigns the
				// pair and the start date button is redrawn.
				endTime.set(year, month, day);
				setDateView(butEndDate, endTime);

				if(endTimeChk())
					setDateView(butStartDate,startTime);
				break;
		}
	}

	/**
	 * When the start is later than the end, calls DateUtil.calendarCopy on the two Calendars and
	 * returns true; callers then redraw the end-side button. Equal times leave both untouched.
	 */
	private boolean startTimeChk()
	{
		boolean isNeedChange = false;
		if(startTime.compareTo(endTime) == 1)//bigger
		{
			DateUtil.calendarCopy(startTime, endTime);
			isNeedChange = true;
		}
		return isNeedChange;
	}
	/**
	 * Mirror of startTimeChk for an end earlier than the start; callers redraw the start-side
	 * button when it returns true.
	 */
	private boolean endTimeChk(){
		boolean isNeedChange = false;
		if(endTime.compareTo(startTime) == -1){
			DateUtil.calendarCopy(endTime, startTime);
			isNeedChange = true;
		}
		return isNeedChange;
	}
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

		int from = -1;
		try {
			// The code is read from the shared timePickerDialog field, not from the view, which is
			// why showTimePickerDialog rewrites it before each show.
			from = timePickerDialog.getArguments().getInt("from");
		}catch (Exception e){}

		switch(from)
		{
			case 1://start
				// Only hour and minute change; the date stays as the date picker left it.
				startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				startTime.set(Calendar.MINUTE, minute);
				setTimeView(butStartTime, startTime);
				if(startTimeChk())
					setTimeView(butEndTime, endTime);

				break;

			case 3://end
				endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				endTime.set(Calendar.MINUTE, minute);


				setTimeView(butEndTime, endTime);
				if(endTimeChk())
					setTimeView(butStartTime,startTime);

				break;


		}
	}

	/**
	 * Static, so it can render any schedule; the view is hidden unless both start and end exist,
	 * and a null view is ignored.
	 */
	public static void setTimeResultView(Context context, ScheduleDTO scheduleDTO, TextView tv)
	{
		if(tv != null) {


			if(scheduleDTO.startTime != null && scheduleDTO.endTime != null) {
				String strTime = scheduleDTO.getTimeResult(context);
				tv.setText(strTime);
				tv.setVisibility(View.VISIBLE);
			}else{
				tv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Icons update first. Then timeType is stored, and for AllDay and UnKnown only the start
		// date button stays visible among the four buttons. The time and end buttons and both
		// labels are dereferenced, so they must be non-null here.
		setCheckIcon(checkedId);

		if (checkedId == R.id.rbAllDay)
		{
			scheduleDTO.timeType = ScheduleDTO.TimeType.AllDay;
			butStartTime.setVisibility(View.GONE);
			butEndDate.setVisibility(View.GONE);
			butEndTime.setVisibility(View.GONE);

			tvStart.setVisibility(View.GONE);
			tvEnd.setVisibility(View.GONE);

		}
		else if (checkedId == R.id.rbUnKnown)
		{
			scheduleDTO.timeType = ScheduleDTO.TimeType.UnKnown;
			butStartTime.setVisibility(View.GONE);
			butEndDate.setVisibility(View.GONE);
			butEndTime.setVisibility(View.GONE);

			tvStart.setVisibility(View.GONE);
			tvEnd.setVisibility(View.GONE);
		}
		else if (checkedId == R.id.rbTimeSelect)
		{
			scheduleDTO.timeType = ScheduleDTO.TimeType.TimeSelect;
			butStartTime.setVisibility(View.VISIBLE);
			butEndDate.setVisibility(View.VISIBLE);
			butEndTime.setVisibility(View.VISIBLE);

			tvStart.setVisibility(View.VISIBLE);
			tvEnd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts i_valid_ok at the right edge of the checked button and clears it from the other two;
	 * any other id leaves all icons unchanged.
	 */
	private void setCheckIcon(int checkedId){
		if (checkedId == R.id.rbAllDay)
		{
			rbUnKnown.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rbTimeSelect.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rbAllDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.i_valid_ok, 0);
		}
		else if (checkedId == R.id.rbUnKnown)
		{
			rbUnKnown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.i_valid_ok, 0);
			rbTimeSelect.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rbAllDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		else if (checkedId == R.id.rbTimeSelect)
		{
			rbUnKnown.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rbTimeSelect.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.i_valid_ok, 0);
			rbAllDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}


	/**
	 * Takes a clone of start, so startTime stops referring to scheduleDTO.startTime and later
	 * edits no longer reach the DTO; both start buttons are redrawn.
	 */
	public void setStartTime(Calendar start){
		this.startTime = (Calendar)start.clone();
		setDateView(butStartDate, startTime);
		setTimeView(butStartTime, startTime);
	}
	public void setEndTime(Calendar end){
		this.endTime = (Calendar)end.clone();
		setDateView(butEndDate, endTime);
		setTimeView(butEndTime, endTime);
	}

	/**
	 * Works on a clone so the shared Calendar keeps its own time zone while the copy is switched
	 * to GMT before formatting.
	 */
	public String getStartTimeStringAtGMT(){
		Calendar temp = (Calendar)startTime.clone();
		temp.setTimeZone(TimeZone.getTimeZone("GMT"));
		return DateUtil.calendarToStr(temp,"yyyy-MM-dd HH:mm:ss");
	}
	public String getEndTimeStringAtGMT(){
		Calendar temp = (Calendar)endTime.clone();
		temp.setTimeZone(TimeZone.getTimeZone("GMT"));
		return DateUtil.calendarToStr(temp,"yyyy-MM-dd HH:mm:ss");
	}
}
