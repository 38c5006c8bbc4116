/*
 * Shows the user's seven-day attendance card and lets them stamp today's visit. When the view is
 * built, the seven stamp view ids are looked up and the current state is requested from the
 * server. The response code decides whether the button is enabled, and the visit count decides how
 * many stamps are shown. Pressing the button sends the attendance, shows a message for some result
 * codes, animates the newest stamp and disables the button. Each request shows a progress dialog
 * until its callback finishes.
 */
package io.bluemoon.activity.point;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.ResultDataModel;
import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.common.network.SimpleCallback;
import io.bluemoon.common.network.api.FandomService;
import io.bluemoon.db.dto.AttendanceDTO;
import io.bluemoon.utils.DialogUtil;

public class Fm_Attendance extends FragmentBase {

    public Fm_Attendance() {
        super(R.layout.fm_attendance);
    }

    /**
     * Index i holds the view id of the stamp for day i + 1; initViews fills the array.
     */
    final int stampResIds[] = new int[7];
    View v;

    /**
     * Visit count taken from the latest server response: fillStamp shows this many stamps, and the
     * day-7 text turns mainColor only when it equals 7.
     */
    int lastVisitCount = 0;

    Button btnAttendDo;

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        this.v = v;

        for (int i = 0; i < stampResIds.length; i++) {
            // Ids are found by name, from stamp_attend_day1 to stamp_attend_day7; getIdentifier
            // returns 0 when no such id exists.
            stampResIds[i] = context.getResources().getIdentifier("stamp_attend_day" + (i + 1),
                    "id", getContext().getPackageName());
        }

        getDailyVisit();

        btnAttendDo = (Button) v.findViewById(R.id.btn_attend_do);
        btnAttendDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDailyVisit();
            }
        });
    }

    /*******
    출석부 정보 가져오기
    *******/
    private void getDailyVisit() {
        // The dialog is dismissed in onFinish, which the callback reaches on success and on
        // failure alike.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("출석부를 꺼내고 있어요.");
        pd.show();

        RetrofitUtil.create(FandomService.PointInterface.class).getDailyVisit().enqueue(new
                SimpleCallback<ResultDataModel<AttendanceDTO>>() {

            @Override
            public void onSuccess(ResultDataModel<AttendanceDTO> dailyVisit) {
                // A negative code changes nothing on screen. Code 0 enables the button and code 1
                // disables it. Code 2 shows a dialog with absentDay and penalty formatted into the
                // text, then enables the button. Any other non-negative code leaves the button
                // unchanged but still updates the stamps.
                if(dailyVisit.code >= 0) {
                    if(dailyVisit.code == 0) { // 출석 가능
                        changeButton(true);
                    } else if(dailyVisit.code == 1) { // 이미 출석 완료
                        changeButton(false);
                    } else if (dailyVisit.code == 2) { // 결석 처리
                        String strMent = context.getResources().getString
                                (R.string.mission_dailyvisit_absent_dialog_desc);
                        DialogUtil.getInstance().showSingleDialog((FragmentActivity) context,
                                R.string.mission_dailyvisit_dialog_title, String.format(strMent,
                                        dailyVisit.data.absentDay, dailyVisit.data.penalty),
                                false, true, null);
                        changeButton(true);
                    }

                    // This update runs for every code of 0 or more, not only for the three cases
                    // above.
                    lastVisitCount = dailyVisit.data.visitCount;

                    Resources res = context.getResources();
                    ((TextView) v.findViewById(R.id.tv_day7_ment)).setTextColor(res.getColor
                            (lastVisitCount == 7? R.color.mainColor : R.color.gray4));

                    // Passing false draws the stamps at once, with no animation, because this is
                    // only a load of the current state.
                    fillStamp(false);
                }
            }

            @Override
            public void onFinish(boolean isSuccess) {
                super.onFinish(isSuccess);
                pd.dismiss();
            }
        });
    }

    /*******
    출석 정보 넣기
    *******/
    private void setDailyVisit() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("출석 도장에 잉크를 묻히고 있어요.");
        pd.show();

        RetrofitUtil.create(FandomService.PointInterface.class).setDailyVisit().enqueue(new
                SimpleCallback<ResultDataModel<AttendanceDTO>>() {
            @Override
            public void onSuccess(ResultDataModel<AttendanceDTO> dailyVisit) {
                // Code 1 shows the "already attended" dialog and code 3 the bonus dialog. For any
                // code of 0 or more, the count and stamps are refreshed and the button is disabled
                // afterwards.
                if(dailyVisit.code >= 0) {
                    if(dailyVisit.code == 1) { // 이미 했어요
                        DialogUtil.getInstance().showSingleDialog((FragmentActivity) context, R
                                .string.mission_dailyvisit_dialog_title, R.string
                                .mission_dailyvisit_already_dialog_desc, false);
                    } else if(dailyVisit.code == 3) { // 보상 메시지
                        DialogUtil.getInstance().showSingleDialog((FragmentActivity) context, R
                                .string.mission_dailyvisit_dialog_title, R.string
                                .mission_dailyvisit_bonus_dialog_desc, false);
                    }

                    lastVisitCount = dailyVisit.data.visitCount;

                    Resources res = context.getResources();
                    ((TextView) v.findViewById(R.id.tv_day7_ment)).setTextColor(res.getColor
                            (lastVisitCount == 7? R.color.mainColor : R.color.gray4));

                    fillStamp(true);
                    changeButton(false);
                }
            }

            @Override
            public void onFinish(boolean isSuccess) {
                super.onFinish(isSuccess);
                pd.dismiss();
            }
        });
    }

    @Override
    protected FandomBaseActivity getRealActivity() {
        // Assumes the fragment's context is a MainPopupActivity; any other host fails this cast.
        return (MainPopupActivity) context;
    }

    /**
     * Hides all seven stamps, then shows the first lastVisitCount of them. For example, a count of
     * 3 with anim1 true shows stamps 0 and 1 at once and animates stamp 2.
     */
    private void fillStamp(boolean anim1) {
        for(int i = 0; i < stampResIds.length; i++) {
            v.findViewById(stampResIds[i]).setVisibility(View.INVISIBLE);
        }

        for(int i = 0; i < lastVisitCount; i++) {
            // Only the newest stamp animates; it stays invisible while the animation runs and
            // becomes visible in onAnimationEnd.
            if(anim1 && i == lastVisitCount-1) {
                // The anonymous listener can capture only an effectively final local, so the loop
                // index is copied here.
                final int visitIndex = i;
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.stamp_visible);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.findViewById(stampResIds[visitIndex]).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                v.findViewById(stampResIds[i]).startAnimation(animation);
            }
            else
                v.findViewById(stampResIds[i]).setVisibility(View.VISIBLE);
        }


    }

    /**
     * true enables the button and labels it with the dialog title; false disables it and labels it
     * with the "already attended" text.
     */
    private void changeButton(boolean flag) {
        if(flag) {
            btnAttendDo.setEnabled(true);
            btnAttendDo.setText(context.getResources().getString(R.string
                    .mission_dailyvisit_dialog_title));
        } else {
            btnAttendDo.setEnabled(false);
            btnAttendDo.setText(context.getResources().getString(R.string
                    .mission_dailyvisit_already_dialog_desc));
        }
    }
}
