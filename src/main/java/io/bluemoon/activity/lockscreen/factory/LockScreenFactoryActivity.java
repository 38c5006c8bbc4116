package io.bluemoon.activity.lockscreen.factory;

import android.content.Intent;
import android.os.Bundle;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.utils.CommonUtil;

/**
 * Lock-screen settings: hosts Fm_Main, the preview of the theme in use with the on/off switch.
 */
public class LockScreenFactoryActivity extends FandomBaseActivity {

    /**
     * What a tap on an image of Fm_SelectBase does: use it or not, or mark it for removal.
     */
    public enum Mode {
        Select, Delete
    }

    /**
     * isStartWithActive turns the lock screen on as the screen opens, when it is off.
     */
    public static void startActivity(FandomBaseActivity activity, boolean isStartWithActive) {
        Bundle args = new Bundle();
        // Fm_Main reads this key, because the whole extras bundle is handed to it in onCreate.
        args.putBoolean("IS_START_WITH_ACTIVE", isStartWithActive);
        CommonUtil.startActivity(activity, LockScreenFactoryActivity.class, args);
    }

    public LockScreenFactoryActivity() {
        super(R.layout.activity_lockscreen, R.id.flMain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lockScreenFactory);
        // All intent extras, IS_START_WITH_ACTIVE included, become Fm_Main's arguments.
        replaceMainFragment(Fm_Main.class, getIntent().getExtras(), false);
    }

    /**
     * The theme editor is started by the activity for Fm_Main (request 128), so its result is
     * handed on to Fm_Main.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 128) {
            getFragment(Fm_Main.class).onActivityResult(requestCode, resultCode, data);
        }
    }
}
