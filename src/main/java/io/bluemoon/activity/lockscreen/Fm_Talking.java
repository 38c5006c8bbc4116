/*
 * Draws the lock screen. initViews fills the background pager with the current theme's selected
 * images and looks up the views. It then lets LockScreenHelper place and style the clock and
 * message bubble, fill the star profile and message, and load the pivot image. While the fragment
 * is resumed, a daemon Timer prints the time and date every five seconds. onPause cancels it, and
 * each onResume makes a new one because a cancelled Timer cannot be scheduled again. Tapping the
 * pivot finishes the host activity, tapping the bubble refreshes the message, and the menu button
 * opens a list dialog.
 */
package io.bluemoon.activity.lockscreen;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.lockscreen.factory.LockScreenHelper;
import io.bluemoon.activity.lockscreen.factory.LockThemeHelper;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.utils.GlideHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lock screen itself: the theme's selected backgrounds in a pager, the clock, the star's
 * speech bubble, the unlock button (the theme's pivot image) and the app menu.
 */
public class Fm_Talking extends FragmentWithAllowBackPressed implements View.OnClickListener {

    private View llTime;
    private TextView tvTime, tvDate, tvStarName, tvMessage;
    private RelativeLayout rlMessage;
    private FrameLayout flStarPf;
    private ImageView ivStarPf, ivLsPivot;
    /**
     * A new Timer is made on each resume and cancelled on pause.
     */
    private Timer timer;

    public Fm_Talking() {
        super(R.layout.fm_ls_talking);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        // With no current theme the pager gets an empty list.
        ArrayList<LockScreenImgDTO> arrBG = new ArrayList<>();
        LockThemeDTO theme = LockThemeHelper.getInstance().getCurrLockTheme(getActivity());
        if (theme != null) {
            for (LockThemeDTO.ImageStyle style : theme.bgImages) {
                // Only images marked isSelect are shown, in the theme's order.
                if (style.isSelect) arrBG.add(new LockScreenImgDTO(LockScreenImgDTO.LsImgType.BG, style.filename));
            }
        }
        ((ViewPager) v.findViewById(R.id.vpLsBG)).setAdapter(new LsBgAdapter(getActivity(), arrBG));

        llTime = v.findViewById(R.id.llTime);
        tvTime = (TextView) v.findViewById(R.id.tvTime);
        tvDate = (TextView) v.findViewById(R.id.tvDate);
        rlMessage = (RelativeLayout) v.findViewById(R.id.rlMessage);
        flStarPf = (FrameLayout) v.findViewById(R.id.flStarPf);
        ivStarPf = (ImageView) v.findViewById(R.id.ivStarPf);
        tvStarName = (TextView) v.findViewById(R.id.tvStarName);
        tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        ivLsPivot = (ImageView) v.findViewById(R.id.ivLsPivot);
        rlMessage.setOnClickListener(this);
        ivLsPivot.setOnClickListener(this);
        v.findViewById(R.id.butMenu).setOnClickListener(this);

        LockScreenHelper.setClockLocation(getActivity(), llTime, false);
        LockScreenHelper.setClockFont(getActivity(), tvTime, tvDate, true);
        LockScreenHelper.setMessageStyle(getActivity(), rlMessage, flStarPf, tvStarName, tvMessage, LockScreenHelper.BubbleType.Lock);
        LockScreenHelper.refreshStarProfile(getActivity(), ivStarPf);
        LockScreenHelper.refreshMessageBox(getActivity(), tvStarName, tvMessage, false);

        File pivot = LockScreenHelper.getImgFile(getActivity(), LockScreenImgDTO.LsImgType.Pivot);
        // With no pivot image file, the fandom_bi drawable is shown instead.
        if (pivot != null) GlideHelper.display(getActivity(), pivot, ivLsPivot);
        else ivLsPivot.setImageResource(R.drawable.fandom_bi);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The true argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the timer's own thread. The getActivity check skips
                // ticks once the fragment is detached.
                if (getActivity() != null) LockScreenHelper.printTimeDate(getActivity(), tvTime, tvDate);
            }
        }, 0, 5000);
    }

    @Override
    public void onPause() {
        // After cancel this Timer cannot run again, which is why onResume creates a new one.
        if (timer != null) timer.cancel();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivLsPivot) {
            // Finishing the host activity is the unlock action.
            getActivity().finish();
        } else if (id == R.id.rlMessage) {
            LockScreenHelper.refreshMessageBox(getActivity(), tvStarName, tvMessage, false);
        } else if (id == R.id.butMenu) {
            new Fm_Dlg_Listview.Builder(getActivity(), 0)
                    .setAdapter(new AdapMenu(getActivity()))
                    .setDlgOnItemClickListener((LockScreenActivity) getActivity())
                    .build().show(getActivity().getSupportFragmentManager(), "lsMenu");
        }
    }

    @Override
    protected FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity) getActivity();
    }
}
