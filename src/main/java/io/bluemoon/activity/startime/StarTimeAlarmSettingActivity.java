/*
 * Loads the star-time alarm list for the current artist through StarTimeAlarmHelper. It keeps the
 * entries that have star time text in arrStarTime, with a parallel arrName of matching member
 * names, and lists them with AM and PM checkboxes. Each checkbox change goes through setAlarm,
 * which writes the flag on the DTO and adds or removes that alarm through the helper. The all
 * checkbox runs setAlarm for both slots of every entry, then redraws the rows.
 */
package io.bluemoon.activity.startime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.StarTimeDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

/**
 * Each member's star time with its AM and PM alarm, and one switch for them all.
 */
public class StarTimeAlarmSettingActivity extends FandomBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * arrStarTime and arrName are filled together and must stay index-aligned, because getView
     * reads a row's name by the same position.
     */
    private final ArrayList<StarTimeDTO> arrStarTime = new ArrayList<>();
    private final ArrayList<String> arrName = new ArrayList<>();
    private final StarTimeAdapter adapter = new StarTimeAdapter();
    private CheckBox cbAll;

    public static void startActivity(FandomBaseActivity activity) {
        CommonUtil.startActivity(activity, StarTimeAlarmSettingActivity.class, null);
    }

    public StarTimeAlarmSettingActivity() {
        super(R.layout.activity_star_time_alarm_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.starTimeAlarmSetting);
        ((ListView) findViewById(R.id.lvStarTime)).setAdapter(adapter);
        cbAll = (CheckBox) findViewById(R.id.cbAll);

        StarTimeAlarmHelper.getStarTimeAlarmList(this, getArtistID(), new StarTimeAlarmHelper.onGetStartTimeAlarmListListener() {
            @Override
            public void onSuccess(ArrayList<StarTimeDTO> list, boolean isAllSelected) {
                ArrayList<ArtistDTO> artists = DBHandler.getInstance().getArtistList(getArtistID());
                for (StarTimeDTO dto : list) {
                    // Entries without star time text are skipped before either list is added to,
                    // so the two lists keep the same length.
                    if (StringUtil.isEmpty(dto.starTimeText)) continue;
                    arrStarTime.add(dto);
                    String name = "";
                    for (ArtistDTO artist : artists) {
                        // The loop does not stop at the first match, so if several artists share
                        // the preset id the last one's name wins. With no match the name stays
                        // empty.
                        if (artist.tagPresetID == dto.tagPresetID) name = artist.name;
                    }
                    arrName.add(name);
                }
                adapter.notifyDataSetChanged();
                // The all box starts checked only when the helper reports every alarm selected and
                // at least one entry is shown.
                cbAll.setChecked(isAllSelected && !arrStarTime.isEmpty());
                // The listener is attached only after the first setChecked, so setting the
                // starting state does not switch every alarm.
                cbAll.setOnCheckedChangeListener(StarTimeAlarmSettingActivity.this);
            }
        });
    }

    /**
     * The all switch: every member's AM and PM alarm on, or off.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        for (StarTimeDTO dto : arrStarTime) {
            // 0 is the AM slot and 1 the PM slot, as setAlarm reads them.
            setAlarm(dto, 0, isChecked);
            setAlarm(dto, 1, isChecked);
        }
        // Redraws the rows so each AM and PM box shows its entry's new flag.
        adapter.notifyDataSetChanged();
    }

    private void setAlarm(StarTimeDTO dto, int AM_PM, boolean on) {
        // The flag is set on the shared DTO before the helper call, so a later getView binds the
        // box to the new state.
        if (AM_PM == 0) dto.isAlarmAM = on;
        else dto.isAlarmPM = on;
        if (on) StarTimeAlarmHelper.addAlarm(this, dto, AM_PM, false);
        else StarTimeAlarmHelper.removeAlarm(this, dto, AM_PM, false);
    }

    private class StarTimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrStarTime.size();
        }

        @Override
        public StarTimeDTO getItem(int position) {
            return arrStarTime.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the list only grows and keeps its order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_star_time_alarm, parent, false);
            }
            final StarTimeDTO dto = getItem(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(arrName.get(position));
            ((TextView) convertView.findViewById(R.id.tvTime)).setText(dto.getHourToPrint() + ":" + String.format("%02d", dto.getMin()));
            bind((CheckBox) convertView.findViewById(R.id.cbAM), dto, 0, dto.isAlarmAM);
            bind((CheckBox) convertView.findViewById(R.id.cbPM), dto, 1, dto.isAlarmPM);
            return convertView;
        }

        private void bind(CheckBox cb, final StarTimeDTO dto, final int AM_PM, boolean checked) {
            // The listener is cleared before setChecked. Otherwise a recycled row's box would fire
            // the previous row's listener and switch that row's alarm.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(checked);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setAlarm(dto, AM_PM, isChecked);
                }
            });
        }
    }
}
