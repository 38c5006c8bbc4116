/*
 * Shows a full-window activity over the keyguard holding the Fm_Talking fragment. On certain
 * device models, a quick double tap anywhere turns the screen off through the device-admin API.
 * The static flags isLive and doFinish record whether an instance is alive and whether it may be
 * closed: lifecycle callbacks clear doFinish, finish() sets it, and FinishTimer checks both.
 * Picking a menu dialog item opens the app through SplashBaseActivity on the chosen tab and closes
 * the lock screen.
 */
package io.bluemoon.activity.lockscreen;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.Fm_HomeData;
import io.bluemoon.activity.eachStar.TabType;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.utils.CommonUtil;

public class LockScreenActivity extends FandomBaseActivity implements Fm_Dlg_Listview.DlgOnItemClickListener {
    /**
     * Substrings matched against Build.MODEL; only these models get the double-tap touch listener.
     */
    public static final String[] arrKnockKnockModel ={"LG-F320","LG-F400","LG-F500"};
	public static boolean isLive = false;
	public static boolean doFinish = true;

	/**
	 * Static so the static CntTimer can change it; it is true while the 300 ms window after a
	 * first tap is open.
	 */
	private static boolean isKnock = false;
	private FinishTimer finishTimer = new FinishTimer(2000, 2000);

	private long downTime = 0;

	public LockScreenActivity(){
		super(R.layout.activity_lockscreen, R.id.flMain);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The flags are added before super.onCreate so the window is already set to show over and
        // dismiss the keyguard when content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		super.onCreate(savedInstanceState);
		replaceMainFragment(Fm_Talking.class, false);
        checkKnockKnock();
		isLive = true;
	}

    private void checkKnockKnock(){
        boolean isEnableKnockKnock = false;
        for(String model : arrKnockKnockModel){
            if(Build.MODEL.contains(model)){
                isEnableKnockKnock = true;
                break;
            }
        }
        if(isEnableKnockKnock) {
            getWindow().findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A touch counts as a tap only if the finger lifts within 300 ms of
                            // going down. Two taps lock the screen when the second ends while the
                            // first tap's CntTimer runs. For example, taps ending at 100 ms and
                            // 250 ms lock it, but a second tap ending at 450 ms opens a new window
                            // instead.
                            if (System.currentTimeMillis() - downTime < 300) {
                                if (checkKnock()) {
                                    DevicePolicyManager manager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    ComponentName name = new ComponentName(LockScreenActivity.this, FandomDeviceAdminReceiver.class);
                                    // Without active admin rights, the system screen asks the user
                                    // to grant them and shows the explanation text. lockNow is
                                    // reached only when the rights are already active.
                                    if (!manager.isAdminActive(name)) {
                                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, name);
                                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.knockKnockNeedApprove)); // 퍼미션 승인 페이지 아래쪽에 노출되는 문구
                                        startActivityForResult(intent, 1);
                                    } else // 이미 퍼미션 설정되어 있다면 화면을 꺼줌.
                                        manager.lockNow();
                                }
                            }
                            break;
                    }
                    // Returning true for every event means the content view consumes all touches
                    // it receives.
                    return true;
                }
            });
        }
    }

	@Override
	protected void onResume() {
        super.onResume();
		// Coming back to the foreground cancels a pending timed finish and marks the activity as
		// not to be finished.
		finishTimer.cancel();
		doFinish = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		doFinish = false;
	}

	@Override
	public void onStart(){
		try{
			super.onStart();
			doFinish = false;
		}catch(OutOfMemoryError e){
			this.finish();
		}
	}
	
	public void finish(){
		doFinish = true;
		isLive = false;
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		isLive = false;
		super.onDestroy();
	}

	class FinishTimer extends CountDownTimer{

		public FinishTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Finishes only when an instance is alive, the screen is on, and no lifecycle callback
			// has cleared doFinish since.
			boolean isScreenOn = CommonUtil.isScreenOn(LockScreenActivity.this);
			if(isLive && isScreenOn && doFinish)finish();
		}
	}

	@Override
	public void onDlgLvItemClick(AdapterView<?> parent, View v, int rawPosition,
			long id,
			DialogFragment dialogFragment) {
		// id is the string resource id from AdapMenu.getItemId, so it selects the action. The
		// bundle tells SplashBaseActivity which tab to open, and the image entry also preselects
		// the photo filter.
		Bundle bundle = new Bundle();
		int strID = (int) id;
		if(strID == R.string.timeline || strID == R.string.app_name){
			 bundle.putInt("startTabTypeOrdinal", TabType.TIMELINE.getTabTypePos(getActivity()));
		}
		else if(strID == R.string.image){
			 bundle.putInt("startTabTypeOrdinal", TabType.FANZIL.getTabTypePos(getActivity()));
			 Fm_HomeData.selectTab = Fm_HomeData.DATA_FILTER.PHOTO;
		}else if(strID == R.string.schedule){
			 bundle.putInt("startTabTypeOrdinal", TabType.SCHEDULE.getTabTypePos(getActivity()));
		}else if(strID == R.string.setting){
			bundle.putInt("extraRun", 8);
		}
		SplashBaseActivity.startActivity(this, bundle);
		finish();
	}

    private boolean checkKnock(){
        boolean isDoubleKnock = false;
        // The first tap opens a 300 ms window and returns false. Any tap while the window is open
        // returns true and does not reset it, so a third quick tap also locks.
        if(!isKnock) new CntTimer(300, 300).start();
        else
            isDoubleKnock = true;
        return isDoubleKnock;
    }

    static class CntTimer extends CountDownTimer{
        public CntTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);
            // isKnock is set in the constructor, before start is called, so a tap right after the
            // first one already sees the window open.
            isKnock = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            isKnock = false;
        }
    }

    /**
     * The device-admin component named in the grant request. The text returned by
     * onDisableRequested is shown when the user moves to revoke the rights; the other callbacks do
     * nothing.
     */
    public static class FandomDeviceAdminReceiver extends DeviceAdminReceiver {
        @Override
        public void onEnabled(Context context, Intent intent) {
        }

        @Override
        public CharSequence onDisableRequested(Context context, Intent intent) {
            return "This is an optional message to warn the user about disabling.";
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
        }

        @Override
        public void onPasswordChanged(Context context, Intent intent) {
        }

        @Override
        public void onPasswordFailed(Context context, Intent intent) {
        }

        @Override
        public void onPasswordSucceeded(Context context, Intent intent) {
        }
    }


}
