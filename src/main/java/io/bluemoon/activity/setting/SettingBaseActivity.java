/*
 * Hosts the settings screens: it starts with Fm_Setting_Default in the main container and shows
 * ads. It also holds a GoogleLogin helper, reloads Fm_NoticeList after an OK result for two
 * request codes, and decides what back does after a language change. Subclasses supply how the
 * star time settings are shown.
 */
package io.bluemoon.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.notice.Fm_NoticeList;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.helper.GoogleLogin;

public abstract class SettingBaseActivity extends FandomBaseActivityForShare {

    protected GoogleLogin googleLogin;

    public SettingBaseActivity() {
		super(R.layout.activity_setting, R.id.flSettingMain);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The success callback is empty, so a finished login does no work here beyond what
        // onActivityResult does.
        googleLogin = new GoogleLogin(getActivity(), new GoogleLogin.GoogleLoginListener() {
			@Override
			public void success(UserInfoDTO userInfoDTO) {
            }
		});

        setHomeAsUpIndicator_Back();

		replaceMainFragment(Fm_Setting_Default.class, false);

		this.addAdsActivity((ViewGroup) findViewById(R.id.ads));
		this.showAds();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // after a Google sign-in or sign-out, reload the notice list
            if (requestCode == 27 || requestCode == 28) {
                // The result of getFragment is cast and used directly, so the notice list fragment
                // is expected to exist when these results arrive.
                Fm_NoticeList fm = (Fm_NoticeList) getFragment(Fm_NoticeList.class);
                fm.reload();
            }
        }
    }

    protected boolean isChangeLanguage = false;

	@Override
	public void onBackPressed() {
		// Back stack fragments are popped first; only when none remain does a language change
		// restart the task through SplashBaseActivity instead of leaving normally.
		if(this.hasBackStackFragment())
			super.onBackPressed();
		else if(isChangeLanguage){
            SplashBaseActivity.makeRestartActivityTask(this);
        }else
			super.onBackPressed();
	}

    @Override
    public void setThrowArgument(Bundle args) {
        // args is dereferenced, so callers must pass a non-null bundle; a bundle without the flag
        // leaves isChangeLanguage false.
        super.setThrowArgument(args);
        // 설정 변경으로 액티비티가 죽은경우 true
        isChangeLanguage = args.getBoolean("changedLanguage", false);
    }

	@Override
	protected void onResume() {
        super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}

    /**
     * Each subclass chooses which screen shows the star time alarm settings.
     */
    public abstract void showStarTimeSettingView();
}
