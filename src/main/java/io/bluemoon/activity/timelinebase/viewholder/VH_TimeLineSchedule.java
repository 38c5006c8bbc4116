/*
 * Row holder for schedule posts: it finds the card, title, type text, time text and type icon
 * inside the common frame; code outside this class sets their values.
 */
package io.bluemoon.activity.timelinebase.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.TimeLineBaseActivity;

/**
 * A row with a schedule card, filled by DeprecatedShowDayScheduleHelper.
 */
public class VH_TimeLineSchedule extends VH_TimeLineCommon {
    public View vDaySchedule;
    public TextView tvTitle, tvType, tvWhen;
    public ImageView ivType;

    public VH_TimeLineSchedule(View v) {
        super(v);
        vDaySchedule = v.findViewById(R.id.vDaySchedule);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvType = (TextView) v.findViewById(R.id.tvType);
        tvWhen = (TextView) v.findViewById(R.id.tvWhen);
        ivType = (ImageView) v.findViewById(R.id.ivType);
    }

    /**
     * activity is not read here; the parameter matches the create methods of the other row kinds.
     */
    public static VH_TimeLineSchedule create(TimeLineBaseActivity activity, ViewGroup parent) {
        return new VH_TimeLineSchedule(inflate(parent, R.layout.listitem_timeline_schedule));
    }
}
