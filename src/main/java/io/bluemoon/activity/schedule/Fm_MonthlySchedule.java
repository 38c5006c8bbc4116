/*
 * Shows one month as a grid of whole weeks and lets the user page between months and open a day.
 * showMonth rebuilds elementList, the list shared by the grid's DayAdapter and the tap handler:
 * first the previous month's last days up to the first weekday, then the month's own days, then
 * the next month's first days until the row of seven is full. It then asks the server for that
 * month's schedules and parses them into the same list. The month field stays on day 1, and both
 * paging and day taps derive their dates from it.
 */
package io.bluemoon.activity.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.utils.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A month calendar: the days of the month with the icons of their schedule categories and the
 * number of their images, padded with the days of the months around it. A tap on a day opens
 * that day's schedule.
 */
public class Fm_MonthlySchedule extends FragmentWithAllowBackPressed implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * One cell of the grid; its position in elementList is also its position in the adapter and in
     * onItemClick.
     */
    public static class Element {
        /**
         * PREV and NEXT mark padding days from the months around the one shown; only CURR cells
         * react to taps.
         */
        public enum Flag {PREV, CURR, NEXT}

        public Flag flag;
        /**
         * Day of the month only (1 to 31), read together with flag and the month shown.
         */
        public int date;
        /**
         * Null until the month's server response has been parsed; the adapter then draws one icon
         * per entry.
         */
        public ArrayList<ScheduleDTO.ScheduleCategory> scheduleList;
        public int numScheduleImage;

        Element(Flag flag, int date) {
            this.flag = flag;
            this.date = date;
        }
    }

    /**
     * The month shown, pinned to its first day so DAY_OF_WEEK gives the weekday the month starts
     * on.
     */
    private final Calendar month = Calendar.getInstance();
    private final ArrayList<Element> elementList = new ArrayList<>();
    private TextView tvMonth;
    private DayAdapter adapter;

    public Fm_MonthlySchedule() {
        super(R.layout.fm_monthly_schedule);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        tvMonth = (TextView) v.findViewById(R.id.tvMonth);
        v.findViewById(R.id.butPrevMonth).setOnClickListener(this);
        v.findViewById(R.id.butNextMonth).setOnClickListener(this);
        GridView gvMonth = (GridView) v.findViewById(R.id.gvMonth);
        adapter = new DayAdapter();
        gvMonth.setAdapter(adapter);
        gvMonth.setOnItemClickListener(this);

        // Pinning to day 1 also keeps month.add from clamping: from January 31, adding a month
        // would give February 28, and the next add would land on March 28 instead of the month's
        // start.
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    @Override
    protected FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        // Every click that is not the previous-month button goes forward one month.
        month.add(Calendar.MONTH, v.getId() == R.id.butPrevMonth ? -1 : 1);
        showMonth();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Element element = elementList.get(position);
        // Padding days from the months around the one shown do nothing; to open them, the user
        // pages to their month first.
        if (element.flag == Element.Flag.CURR) {
            // A clone, so setting the tapped day does not move the shown month off day 1.
            Calendar cal = (Calendar) month.clone();
            cal.set(Calendar.DAY_OF_MONTH, element.date);
            ScheduleActivity.viewDailySchedule(getRealActivity(), LocaleUtil.getLanguageCode().value, cal);
        }
    }

    /**
     * Lays out the weeks of the month shown, then asks the server for its schedules.
     */
    private void showMonth() {
        // The pattern is formatted in the device's default locale.
        tvMonth.setText(new SimpleDateFormat("yyyy.MM").format(month.getTime()));

        elementList.clear();
        Calendar prev = (Calendar) month.clone();
        prev.add(Calendar.MONTH, -1);
        // Day count of the previous month, e.g. 31 for a March shown after a January.
        int prevDays = prev.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Number of leading padding cells, with Sunday as the first column: a month starting on
        // Wednesday (DAY_OF_WEEK 4) gives 4 - 1 = 3.
        int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = lead; i > 0; i--) {
            // With lead 3 and a 31-day previous month, this adds 29, 30 and 31 in order.
            elementList.add(new Element(Element.Flag.PREV, prevDays - i + 1));
        }
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            elementList.add(new Element(Element.Flag.CURR, d));
        }
        // Pads with 1, 2, … until the weeks are whole: 3 lead days plus 30 days give 33 cells, so
        // 1 and 2 are added to make 35.
        for (int d = 1; elementList.size() % 7 != 0; d++) {
            elementList.add(new Element(Element.Flag.NEXT, d));
        }
        adapter.notifyDataSetChanged();

        // Year and month captured now, so the callback can tell whether the user has paged away
        // before the response came back.
        final int shownYear = month.get(Calendar.YEAR), shownMonth = month.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, hence shownMonth + 1 for the server.
        RequestData.get().request(InitUrlHelper.getMonthlySchedule(getRealActivity().getArtistID(), shownYear, shownMonth + 1),
                new RequestDataListener() {
                    @Override
                    public void OnDownloadComplete(String result, String rawJson) {
                        // A month paged away from meanwhile is left as it is.
                        if (getActivity() != null && shownYear == month.get(Calendar.YEAR) && shownMonth == month.get(Calendar.MONTH)) {
                            // Parses the response into the cells already laid out, then redraws
                            // the grid with the schedule data.
                            ParseHelper.getMonthlySchedule(rawJson, elementList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return elementList.size();
        }

        @Override
        public Element getItem(int position) {
            return elementList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated once per grid cell; recycled cells keep their old content, which is why
                // every field below is reset.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_monthly_day, parent, false);
            }
            Element element = getItem(position);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            TextView tvNumImage = (TextView) convertView.findViewById(R.id.tvNumImage);
            LinearLayout llCategory = (LinearLayout) convertView.findViewById(R.id.llCategory);

            tvDate.setText(String.valueOf(element.date));
            // Padding days are drawn in their disabled look.
            tvDate.setEnabled(element.flag == Element.Flag.CURR);
            // A count of 0 leaves the text empty rather than showing "0".
            tvNumImage.setText(element.numScheduleImage > 0 ? String.valueOf(element.numScheduleImage) : "");
            // Clears the icons a recycled cell still holds from its last day before adding this
            // day's icons.
            llCategory.removeAllViews();
            if (element.scheduleList != null) {
                for (ScheduleDTO.ScheduleCategory category : element.scheduleList) {
                    ImageView iv = new ImageView(parent.getContext());
                    iv.setImageResource(category.getColorIconId());
                    // Zero width with weight 1 makes the icons share the row's width equally,
                    // whatever their number.
                    llCategory.addView(iv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
            }
            return convertView;
        }
    }
}
