/*
 * Handles a schedule alarm broadcast: it loads the schedule named by the intent's pageIndex, then
 * always posts a status-bar notification and also alerts the user. If the screen is on and no
 * PopupScheduleActivity is showing, it shows a toast on the main thread; otherwise it starts the
 * popup activity. PopupScheduleActivity.isLive is the state shared with the popup to make that
 * choice.
 */
package io.bluemoon.activity.schedule.alarm;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.helper.DeprecatedDayScheduleParser;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Bound to the main looper so the toast in noti runs on the UI thread whatever thread the
     * parser calls back on.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(final Context context, Intent intent) {

        final int pageIndex = intent.getExtras().getInt("pageIndex");
        // getInt returns 0 when the extra is absent, so 0 is treated as no schedule and nothing
        // happens.
        if (pageIndex != 0) {

            DeprecatedDayScheduleParser parser = new DeprecatedDayScheduleParser();
            parser.setListener(new DeprecatedDayScheduleParser.DayScheduleParserListener() {
                @Override
                public void OnSuccess(final ScheduleDTO scheduleDTO) {
                    noti(context, scheduleDTO);
                }

                // A deleted schedule produces no notification or popup.
                @Override
                public void OnDeleted() {
                }
            });
            parser.startDayScheduleParser(context, pageIndex);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void noti(final Context context, final ScheduleDTO dto) {
        boolean isScreenOn = CommonUtil.isScreenOn(context);
        // The notification is posted first in every case; the toast or popup below comes on top of
        // it.
        new NotificationScheduleController().notification(context, dto, !isScreenOn);

        // Either the screen is off or a popup is already in front, so the popup activity is
        // started instead.
        if (PopupScheduleActivity.isLive == false && isScreenOn) { // 이미 띄워진게 없으면 띄워야한다.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().showToastForAlarm(context, dto, R.drawable.logo_72);
                }
            });
        } else {
            Intent popupIntent = new Intent(context, PopupScheduleActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's context. On HONEYCOMB and
            // later, setFlags replaces any flags and CLEAR_TASK clears the task; older versions
            // instead keep the popup out of history and recents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                popupIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }

            popupIntent.putExtra(ScheduleDTO.CLASS_NAME, dto);
            context.startActivity(popupIntent);
        }
    }
}
