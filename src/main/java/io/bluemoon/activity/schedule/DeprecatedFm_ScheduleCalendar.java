package io.bluemoon.activity.schedule;

import android.support.v4.app.Fragment;

/**
 * What is left of the old calendar screen: the fragment the day-schedule helper is handed when it
 * fills a schedule's views outside a screen (the alarm popup). It shows nothing itself.
 */
public class DeprecatedFm_ScheduleCalendar extends Fragment {
}
