/*
 * Full-screen alarm popup for one schedule, started by AlarmReceiver with the ScheduleDTO in the
 * extras. It turns the screen on and shows over the lock screen, and fills its views through
 * DeprecatedShowDayScheduleHelper. Confirm dismisses the keyguard, clears the matching
 * notification and opens the schedule in EachStarActivity; close only finishes. The static isLive
 * flag is true only between onResume and onPause, and AlarmReceiver reads it to decide between a
 * toast and a new popup.
 */
package io.bluemoon.activity.schedule.alarm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.schedule.DeprecatedFm_ScheduleCalendar;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.helper.DeprecatedShowDayScheduleHelper;

public class PopupScheduleActivity extends Activity {

    /**
     * Shared with AlarmReceiver; set in onResume and cleared in onPause, so it means the popup is
     * in the foreground.
     */
    public static boolean isLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_popup_schedule_message);

        // Expects the extra put by AlarmReceiver under ScheduleDTO.CLASS_NAME.
        final ScheduleDTO scheduleDTO = (ScheduleDTO) this.getIntent().getExtras().get(ScheduleDTO.CLASS_NAME);
        // These two flags let the popup wake the device and appear without unlocking.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        LinearLayout llMain = (LinearLayout) this.findViewById(R.id.llMain);
        llMain.setBackgroundResource(R.drawable.common_cell_top_blue);

        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        TextView tvCategoryAndMems = (TextView) this.findViewById(R.id.tvCategoryAndMems);

        TextView tvTime = (TextView) this.findViewById(R.id.tvTime);
        TextView tvPlace = (TextView) this.findViewById(R.id.tvPlace);

        FrameLayout flDescription = (FrameLayout) this.findViewById(R.id.flDescription);
        flDescription.setBackgroundResource(R.drawable.common_cell_mid);
        TextView tvDescription = (TextView) this.findViewById(R.id.tvDescription);

        // Fills title, category and members, time, place and description from the DTO; the flags
        // and helper arguments are passed through as given.
        DeprecatedShowDayScheduleHelper.setContent(null, new DeprecatedFm_ScheduleCalendar(), scheduleDTO, tvTitle, tvCategoryAndMems, tvTime, tvPlace, tvDescription, flDescription, null, null, true);

        Button butConfirm = (Button) this.findViewById(R.id.butConfirm);
        butConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the keyguard only when the user chooses to open the schedule, so
                // closing leaves the lock screen in place.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses pageIndex, the same id NotificationScheduleController posted with, so the
                // matching notification is removed.
                nm.cancel(scheduleDTO.pageIndex);

                Intent intent_Data = EachStarActivity.getStartActivityWithShowScheduleIntent(PopupScheduleActivity.this, scheduleDTO, true, true);

                PopupScheduleActivity.this.startActivity(intent_Data);
                PopupScheduleActivity.this.finish();
            }
        });

        // Closing leaves the status-bar notification in place.
        Button butClose = (Button) this.findViewById(R.id.butClose);
        butClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupScheduleActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so AlarmReceiver sees the popup as gone as soon as it
        // leaves the foreground.
        isLive = false;
        super.onPause();
    }
}
